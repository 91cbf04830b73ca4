package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Repeats a call that failed with an IOException, up to maxRetries more times, waiting the given
 * delay before each repeat. A call that got any response, whatever its code, is not repeated:
 * redirects, 401 and the other statuses are left to the caller. The last IOException is thrown
 * when every attempt failed.
 */
public class RetryInterceptor implements Interceptor {

    private final int  maxRetries;
    private final long delayMillis;

    public RetryInterceptor(int maxRetries, long delay, TimeUnit unit) {
        this.maxRetries  = maxRetries;
        this.delayMillis = unit.toMillis(delay);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int attempt = 0;

        while (true) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                // Post-increment: with maxRetries 2, the calls at attempts 0 and 1 are retried and
                // the third failure is thrown, so there are three calls in all; a value of 0 or
                // less means one call.
                if (attempt++ >= maxRetries) {
                    throw e;
                }
            }

            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers further up still see the interrupt.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("retry interrupted");
            }
        }
    }
}
