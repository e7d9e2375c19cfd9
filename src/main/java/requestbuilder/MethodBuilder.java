/*
 * Keeps only the method name it was built with, in one final field.
 */
package requestbuilder;

/** A request of the given method (PUT, DELETE, PATCH); nothing in the app builds one yet. */
public class MethodBuilder {
    private final String method;

    public MethodBuilder(String method) {
        this.method = method;
    }
}
