package net.ralvovio.models;

/**
 * Error reply of the server: the message is in "err".
 */
public class CustomError {
    /**
     * Gson fills this by name, so it must stay "err" to match the reply.
     */
    private String err;

    public String getErr() {
        return err;
    }
}
