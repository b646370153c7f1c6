package nl.oblano.application.gui.components;

/**
 * Defines a method to convert objects.
 */

public interface Converter<T> {

    /**
     * Converts the given object.
     */

    Object convert( T object );

}
