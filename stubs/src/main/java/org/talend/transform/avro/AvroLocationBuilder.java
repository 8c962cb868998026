/*
 * Stand-in for a library of the data-transform engine; not part of the project.
 */
package org.talend.transform.avro;

import java.util.Stack;

/** Stack of the Avro names on the way to a value, written as /ROOT/FIELD/0/FIELD. */
public class AvroLocationBuilder extends Stack<String> {
    private static final long serialVersionUID = 1L;

    /** Enters a root record. */
    public AvroLocationBuilder startRoot(String name) {
        push(name);
        return this;
    }

    /** Leaves the root record. */
    public AvroLocationBuilder endRoot() {
        pop();
        return this;
    }

    /** Enters a field. */
    public AvroLocationBuilder startField(String name) {
        push(name);
        return this;
    }

    /** Leaves the field. */
    public AvroLocationBuilder endField() {
        pop();
        return this;
    }

    /** Enters a union branch, by its index. */
    public AvroLocationBuilder startAlternative(int index) {
        push(String.valueOf(index));
        return this;
    }

    /** Leaves the union branch. */
    public AvroLocationBuilder endAlternative() {
        pop();
        return this;
    }

    /** The location, e.g. /CUSTOMER/ORDER_COUNT. */
    public String get() {
        StringBuilder sb = new StringBuilder();
        for (String step : this) {
            sb.append('/').append(step);
        }
        return sb.toString();
    }

    @Override
    public synchronized String toString() {
        return get();
    }
}
