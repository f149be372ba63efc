/*
 * Stand-in for the base of the Answers usage events: an event name and its attributes in the
 * order they were put, for Answers to write to the log.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    AnswersEvent(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
