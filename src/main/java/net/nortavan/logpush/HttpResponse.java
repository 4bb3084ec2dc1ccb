/*
 * Holds a status code and a non-null body. The checks use the hundreds digit, so 404 / 100 = 4 is
 * a client error.
 */
package net.nortavan.logpush;

import lombok.Data;
import lombok.NonNull;

@Data
final class HttpResponse {
    private final int code;
    @NonNull
    private final String body;

    boolean isClientError() {
        return (code / 100) == 4;
    }

    boolean isOk() {
        return (code / 100) == 2;
    }

    boolean isServerError() {
        return (code / 100) == 5;
    }
}
