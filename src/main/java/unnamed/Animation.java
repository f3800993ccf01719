package unnamed;

/**
 * Анимация: DialogManager вызывает tick() в потоке интерфейса, пока
 * объект запланирован; результат - пауза до следующего вызова в мс.
 */
public interface Animation {
    long tick();
}
