package unnamed;

/**
 * <p>Элемент, который умеет сравнивать себя с другим при сортировке {@link ItemList}.</p>
 */
public interface Sortable {
    /**
     * @param o другой элемент
     * @return отрицательное число, 0 или положительное, если этот элемент меньше, равен или больше
     */
    public int sortCompare(Object o);
}
