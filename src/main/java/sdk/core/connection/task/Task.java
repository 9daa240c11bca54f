/*
 * A unit of work run by calling execute; every request implements it.
 */
package sdk.core.connection.task;

public interface Task {
    void execute();
}
