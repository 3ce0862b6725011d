package com.peltarel.car.fact;

/**
 * A named input value of a service call, kept in ServiceCommand.apiParameters under its key.
 */
public class APIParameter extends FactObject {
    private static final long serialVersionUID = 1L;

    private String key;

    private String value;

    public APIParameter() {
    }

    public APIParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
