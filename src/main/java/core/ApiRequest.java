package core;

/**
 * One call of the account server, named by its path there.
 */
public class ApiRequest {
    public final String path;

    public ApiRequest(String path) {
        this.path = path;
    }
}
