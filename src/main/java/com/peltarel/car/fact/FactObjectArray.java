package com.peltarel.car.fact;

/**
 * An array of facts. The array is kept as given, so a Result[] casts back to Result[].
 */
public class FactObjectArray extends FactObject {
    private static final long serialVersionUID = 1L;

    private FactObject[] array;

    public FactObjectArray() {
    }

    public FactObjectArray(FactObject[] array) {
        this.array = array;
    }

    public FactObject[] getArray() {
        return array;
    }

    public void setArray(FactObject[] array) {
        this.array = array;
    }
}
