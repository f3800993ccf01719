package unnamed;

/**
 * Данные списка: 90006/100 - число строк, 90006/101 - индекс объекта obj1.
 */
public interface DataSource extends Element {
    Object getItem(int index);
}
