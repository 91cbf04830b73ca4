/*
 * Response type adding no fields to ApiResponse, for replies with nothing else in them.
 */
package unnamed;

public class EmptyResponse extends ApiResponse {
}
