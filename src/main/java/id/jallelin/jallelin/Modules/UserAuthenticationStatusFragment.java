/*
 * Shows the signed-in user's name in bold after the layout's status text and offers a logout
 * button guarded by a yes/no dialog that cannot be cancelled. The dialog goes through the
 * AlertHelper for the host activity; only Yes calls AuthenticationHelper.logout, while No just
 * closes the dialog.
 */
package id.jallelin.jallelin.Modules;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.AuthenticationHelper;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.SharingService;
import id.jallelin.jallelin.SupportFiles.AppModels;

public class UserAuthenticationStatusFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view                    = inflater.inflate(R.layout.fragment_user_authentication_status, container, false);
        final Button logoutBtn       = view.findViewById(R.id.logout_btn);
        TextView status              = view.findViewById(R.id.status);
        final AlertHelper alertHelper = AlertHelper.getInstance(getActivity());

        // The listener is attached before the user check, so logout still works when no user is
        // stored, in which case the status text is left as laid out.
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertHelper.setModalDialogMessage("Are you sure want to logout ?");
                alertHelper.setModalDialogCancelable(false);
                alertHelper.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AuthenticationHelper.logout(getActivity());
                    }
                });
                alertHelper.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                alertHelper.showModalDialog();
            }
        });

        AppModels.User authUser = SharingService.getAuthUser(getActivity());
        if (authUser == null) {
            return view;
        }

        // Keeps the layout's existing status text as the prefix, appends the name wrapped in bold
        // tags, and parses the whole string as HTML so the tags render as bold.
        status.setText(Html.fromHtml(status.getText() + " <b>" + authUser.name + "</b>"));

        return view;
    }
}
