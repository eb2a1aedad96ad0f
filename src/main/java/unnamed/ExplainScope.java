package unnamed;

/**
 * Handed to the explain and forward callbacks: the request and the chain step that was waiting.
 */
public final class ExplainScope {
    /**
     * Both fields are fixed at construction and never reassigned.
     */
    final PermissionRequest request;
    final PermissionHandler handler;

    ExplainScope(PermissionRequest request, PermissionHandler handler) {
        this.request = request;
        this.handler = handler;
    }
}
