/*
 * Callback contract for tag work: data, error, cancellation and completion.
 */
package nfc.callback;

import model.TagResponse;

public interface TagListener {
	void onData(TagResponse tagResponse);

	void onError(TagResponse tagResponse);

	void onCancel();

	void onComplete();
}
