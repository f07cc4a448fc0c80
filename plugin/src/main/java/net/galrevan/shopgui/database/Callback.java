package net.galrevan.shopgui.database;

/**
 * Receives the outcome of work that finishes later, such as a database query.
 */
public interface Callback<T> {

    void onSuccess(T value);

    void onFailure(T value);
}
