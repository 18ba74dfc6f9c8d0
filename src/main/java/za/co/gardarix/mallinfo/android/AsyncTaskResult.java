package za.co.gardarix.mallinfo.android;

/**
 * What a background task hands to onPostExecute: either its result or the exception that stopped
 * it. getError() is null on success.
 */
public class AsyncTaskResult<T> {
	private T result;
	private Exception error;

	public AsyncTaskResult(T result) {
		this.result = result;
	}

	public AsyncTaskResult(Exception error) {
		this.error = error;
	}

	public T getResult() {
		return result;
	}

	public Exception getError() {
		return error;
	}
}
