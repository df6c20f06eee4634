/*
 * Describes one configurable transaction field: its identity, value type, whether it is optional
 * or customizable, and for numeric fields a default and bounds. The first constructor takes any
 * type and leaves the numeric values null. The Integer and Double constructors fix the type to
 * INTEGER or DECIMAL and store their values as Number.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models;

public class TxField {

    public enum Type {
        INTEGER,
        DECIMAL,
        STRING
    }

    public final int id;
    public final String alias;
    public final String name;
    public final Type type;
    public final boolean optional;
    public final boolean customizable;

    public final Number defaultValue;
    public final Number minValue;
    public final Number maxValue;

    public TxField(int id, String alias, String name, Type type, boolean optional, boolean customizable) {
        this.id = id;
        this.alias = alias;
        this.name = name;
        this.type = type;
        this.optional = optional;
        this.customizable = customizable;

        this.defaultValue = null;
        this.minValue = null;
        this.maxValue = null;
    }

    /**
     * Passing literal null for all three values is ambiguous between this and the Double
     * constructor, so callers need typed values or casts.
     */
    public TxField(int id, String alias, String name, Integer defaultValue, Integer minValue, Integer maxValue, boolean optional, boolean customizable) {
        this.id = id;
        this.alias = alias;
        this.name = name;
        this.type = Type.INTEGER;
        this.optional = optional;
        this.customizable = customizable;

        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public TxField(int id, String alias, String name, Double defaultValue, Double minValue, Double maxValue, boolean optional, boolean customizable) {
        this.id = id;
        this.alias = alias;
        this.name = name;
        this.type = Type.DECIMAL;
        this.optional = optional;
        this.customizable = customizable;

        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
