package core;

import android.view.View;
import android.widget.TextView;

import com.momo.classeh.R;

/**
 * The error screen over the WebView: a message and a Retry button that runs the given task.
 */
public final class ErrorView {
    public final View view;
    private final TextView message;

    public ErrorView(View view, Runnable retry) {
        this.view = view;
        this.message = view.findViewById(R.id.error_message);
        view.findViewById(R.id.error_retry).setOnClickListener(button -> retry.run());
    }

    public boolean isShowing() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void show(ErrorKind kind) {
        message.setText(kind.message);
        view.setVisibility(View.VISIBLE);
    }
}
