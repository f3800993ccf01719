package unnamed;

/**
 * Содержимое, прокручиваемое по вертикали (ScrollPane). Направления
 * moveCursor - игровые действия Canvas: 1 вверх, 6 вниз, 2 влево, 5 вправо.
 * Точки указателя - в координатах видимой области.
 */
public interface ScrollableContent {
    void setOwner(Host owner);

    /** Новый размер видимой области; возвращает смещение прокрутки. */
    int setViewSize(int width, int height);

    int getContentHeight();

    /** Задать смещение прокрутки; возвращает его после ограничения. */
    int setScrollY(int y);

    /** Сдвинуть курсор; возвращает новое смещение прокрутки. */
    int moveCursor(int currentY, int extra, int dir);

    /** Поставить курсор под точку; возвращает новое смещение прокрутки. */
    int cellAtPoint(int currentY, Point pt1, Point pt2, int offset);

    /** Касание без сдвига. */
    void onCellClicked(Point pt1, Point pt2);
}
