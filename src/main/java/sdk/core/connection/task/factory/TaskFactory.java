/*
 * Makes a Task from a server, port and callback passed as untyped objects.
 */
package sdk.core.connection.task.factory;

import sdk.core.connection.task.Task;

public interface TaskFactory {
    Task create(Object remoteServer, Object port, Object callback);
}
