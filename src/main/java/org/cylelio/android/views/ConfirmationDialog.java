/*
 * A dialog fragment that shows a title and body taken from string resource ids, a positive button
 * and, unless in single-action mode, a negative button. The factory methods put every input in the
 * arguments Bundle; onCreate reads the content id and onCreateView inflates the layout, binds the
 * views, sets the texts and hides the negative button when needed. Button clicks go to a
 * DialogHost together with the content id given at creation, and until setHost is called that host
 * does nothing.
 */
package org.cylelio.android.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.cylelio.android.R;

public class ConfirmationDialog extends DialogFragment
{
    public static final String ARG_TITLE_RES_ID = "title_res_id";
    public static final String ARG_BODY_RES_ID = "body_res_id";
    public static final String ARG_CONTENT_ID = "content_id";
    public static final String ARG_SINGLE_ACTION = "single_action";

    @BindView(R.id.title)
    public TextView titleView;

    @BindView(R.id.body)
    public TextView bodyView;

    @BindView(R.id.negative_button)
    public Button negativeActionButton;

    /**
     * Two-button variant with both positive and negative actions.
     */
    public static ConfirmationDialog newInstance(final String contentId, final int titleStringId, final int bodyStringId)
    {
        return newInstance(contentId, titleStringId, bodyStringId, false);
    }

    /**
     * Variant whose negative button is hidden, leaving only the positive action.
     */
    public static ConfirmationDialog newSingleActionInstance(final String contentId, final int titleStringId, final int bodyStringId)
    {
        return newInstance(contentId, titleStringId, bodyStringId, true);
    }

    /**
     * Inputs go into the arguments Bundle rather than fields so the fragment can read them back
     * after the system re-creates it.
     */
    private static ConfirmationDialog newInstance(final String contentId, final int titleStringId, final int bodyStringId, final boolean isSingleAction)
    {
        ConfirmationDialog fragment = new ConfirmationDialog();
        final Bundle args = new Bundle();
        args.putString(ARG_CONTENT_ID, contentId);
        args.putInt(ARG_TITLE_RES_ID, titleStringId);
        args.putInt(ARG_BODY_RES_ID, bodyStringId);
        args.putBoolean(ARG_SINGLE_ACTION, isSingleAction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments in onCreate and passed back unchanged to the host on each click.
     */
    private String contentId;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        contentId = getArguments().getString(ARG_CONTENT_ID);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.confirmation_dialog, container, false);
        // Binding must come before the setText and setVisibility calls below, because it fills
        // titleView, bodyView and negativeActionButton.
        ButterKnife.bind(this, root);
        // Drops the dialog window's own title bar so the layout's title view is the only heading.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Bundle args = getArguments();

        // The arguments hold resource ids, so setText(int) resolves them as string resources.
        titleView.setText(args.getInt(ARG_TITLE_RES_ID));
        bodyView.setText(args.getInt(ARG_BODY_RES_ID));

        final boolean singleAction = args.getBoolean(ARG_SINGLE_ACTION, false);

        if (singleAction)
        {
            negativeActionButton.setVisibility(View.GONE);
        }

        return root;
    }

    @OnClick(R.id.positive_button)
    public void onPositiveAction()
    {
        // The dialog does not dismiss itself here; the host decides what happens next.
        host.onPositiveAction(this, contentId);
    }

    @OnClick(R.id.negative_button)
    public void onNegativeAction()
    {
        host.onNegativeAction(this, contentId);
    }

    public interface DialogHost
    {
        void onPositiveAction(final ConfirmationDialog dialog, final String contentId);
        void onNegativeAction(final ConfirmationDialog dialog, final String contentId);
    }

    /**
     * A no-op default, so clicks before setHost is called do nothing instead of dereferencing
     * null.
     */
    private DialogHost host = new DialogHost()
    {
        @Override
        public void onPositiveAction(final ConfirmationDialog dialog, final String contentId)
        {
        }
        @Override
        public void onNegativeAction(final ConfirmationDialog dialog, final String contentId)
        {
        }
    };

    /**
     * Replaces the no-op default host that receives the button callbacks.
     */
    public void setHost(DialogHost host)
    {
        this.host = host;
    }

}
