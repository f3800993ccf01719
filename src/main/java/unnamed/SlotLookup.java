/*
 * Presents the IM registry's nine slots as a DataSource. getItem returns the slot at an index, or
 * null when it is unregistered. Event 90006 answers code 100 with the count 9 and code 101 with
 * the index of the slot identical to obj1, or -1.
 */
package unnamed;

final class SlotLookup implements DataSource {

    private ImServiceRegistry registry;

    SlotLookup() {
        // The registry is looked up once, so ImServiceManager must already have created it. update
        // refills the same array in place, so later changes stay visible here.
        registry = (ImServiceRegistry) ServiceLocator.get(ImServiceRegistry.registryName);
    }

    public final Object getItem(int index) {
        return registry.slots[index];
    }

    public final int handleEvent(int event, int code, int value1, int value2, Object obj1, Object obj2, Object obj3) {
        switch (event) {
            case 90006:
                // 100 = item count
                // 101 = index of an item
                switch (code) {
                    case 100:
                        return 9;
                    case 101:
                        for (int i = 0; i < 9; i++) {
                            if (registry.slots[i] == obj1)
                                return i;
                        }
                        return -1;
                }
                break;
        }
        return 0;
    }
}
