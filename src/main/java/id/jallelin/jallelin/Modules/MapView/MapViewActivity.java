/*
 * Shows one post's location and contact details. It reads a postId from the launching Intent and
 * fetches the post through ContentService. The success callback then fills a Google map, the
 * address, phone, email and schedule rows, and a directions button from the post's key/value meta
 * list. The loading dialog is shown before the request and hidden in both callbacks. Each detail
 * row becomes visible only when its value is non-empty.
 */
package id.jallelin.jallelin.Modules.MapView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.Helpers.ToolbarHelper;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.ContentService;
import id.jallelin.jallelin.SupportFiles.AppModels;

public class MapViewActivity extends AppCompatActivity {
    /**
     * Set in initDisplayContent and fetched again in onResume, and used by both request callbacks.
     */
    private AlertHelper mAlertHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        setContentView(R.layout.activity_map_view);
        // Must run after setContentView, because it looks up the toolbar container and detail
        // views in that layout.
        initDisplayContent();
    }

    public void initDisplayContent(){
        mAlertHelper = AlertHelper.getInstance(this);
        // -1 is the default when the extra is absent, and the check below treats it as missing.
        int postId = getIntent().getIntExtra("postId", -1);
        ContentService contentService = new ContentService(this);

        if ( postId == -1){
            throw new RuntimeException("Post id not found.");
        }

        // The callback below uses this local to set the title once the post arrives.
        ToolbarHelper toolbarHelper = new ToolbarHelper(this, findViewById(R.id.container));
        toolbarHelper.initToolbarWithBackBtn();

        // Both onSuccess and onFailed hide this dialog again.
        mAlertHelper.showLoadingDialog();
        contentService.getPostDetailByPostId(postId, new VolleyCallback<AppModels.Content>() {
            @Override
            public void onSuccess(final AppModels.Content res) {
                mAlertHelper.hideLoadingDialog();
                TableRow addressRow = findViewById(R.id.address_row);
                TableRow phoneRow = findViewById(R.id.phone_row);
                TableRow emailRow = findViewById(R.id.email_row);
                TableRow scheduleRow = findViewById(R.id.schedule_row);
                TextView title      = findViewById(R.id.map_title);

                // Every value starts empty, so a meta key the post lacks leaves its row hidden and
                // its map input blank.
                String email = "", address = "", map_lat = "", map_lng = "", postal_code = "", province = "";
                String city = "", country = "", working_time = "", working_days = "", contacts = "";

                // Unknown keys are ignored, and a repeated key keeps its last value. The meta key
                // "working_hours" is stored in working_time.
                for (AppModels.PostMeta meta :  res.post_meta){
                    if (meta.key.equals("address")){
                        address = meta.value;
                    }else if (meta.key.equals("postal_code")){
                        postal_code = meta.value;
                    }else if (meta.key.equals("email")){
                        email = meta.value;
                    }else if (meta.key.equals("working_days")){
                        working_days = meta.value;
                    }else if (meta.key.equals("working_hours")){
                        working_time = meta.value;
                    }else if (meta.key.equals("map_lat")){
                        map_lat = meta.value;
                    }else if (meta.key.equals("map_lng")){
                        map_lng = meta.value;
                    }else if (meta.key.equals("country")){
                        country = meta.value;
                    }else if (meta.key.equals("province")){
                        province = meta.value;
                    }else if (meta.key.equals("city")){
                        city = meta.value;
                    }else if (meta.key.equals("contacts")){
                        contacts = meta.value;
                    }
                }

                toolbarHelper.setTitleBar(res.title);
                title.setText(res.title);

                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

                if (!mapFragment.equals(null)){
                    // The anonymous map callback needs effectively final copies of the
                    // coordinates.
                    final String finalMapLat = map_lat;
                    final String finalMapLng = map_lng;
                    // The map is delivered asynchronously, so the rows below are usually filled
                    // before onReadyMap runs.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            // Both coordinates parse as decimals, e.g. "-6.2" and "106.8". A post
                            // without them shows the map with no marker.
                            if (finalMapLat.equals("") || finalMapLng.equals("")) {
                                return;
                            }
                            // Double.valueOf throws NumberFormatException for text that is not a
                            // number, such as "abc".
                            googleMap.addMarker(new MarkerOptions().
                                    position(new LatLng(Double.valueOf(finalMapLat),Double.valueOf(finalMapLng))).title(res.title));

                            // Centers the camera on the same point as the marker, at street-level
                            // zoom 15.
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                                    CameraPosition.builder()
                                            .target(new LatLng(Double.valueOf(finalMapLat),Double.valueOf(finalMapLng)))
                                            .zoom(15)
                                            .build()));

                            googleMap.getUiSettings().setZoomControlsEnabled(true);
                        }
                    });
                }

                if (!address.equals("")){
                    TextView addressBox = findViewById(R.id.address);
                    // Html.fromHtml turns each <br> into a line break. Only address is checked, so
                    // empty city or country fields still leave their separators. For example,
                    // address "Jl. A" alone gives "Jl. A", then a line with one space, then " - ".
                    addressBox.setText(Html.fromHtml( address + "<br>" + city + " " + postal_code + "<br>" + province + " - " + country));
                    addressRow.setVisibility(View.VISIBLE);
                }

                if (!contacts.equals("")){
                    final String finalContacts = contacts;

                    TextView contactTxtBox = findViewById(R.id.primary_phone_number);
                    contactTxtBox.setText( contacts );
                    phoneRow.setVisibility(View.VISIBLE);

                    phoneRow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // Runs of letters and spaces are stripped before dialing. For example,
                            // "Phone 0812 345" becomes "0812345", while digits, '+' and '-' are
                            // kept. ACTION_DIAL only opens the dialer with the number filled in.
                            callIntent.setData(Uri.parse("tel:" + finalContacts.replaceAll("[a-zA-Z ]+", "")));
                            startActivity(callIntent);
                        }
                    });
                }

                if (!email.equals("")){
                    final String finalEmail = email;
                    TextView emailBox = findViewById(R.id.email);
                    emailBox.setText( email );
                    emailRow.setVisibility(View.VISIBLE);

                    emailRow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // EXTRA_EMAIL must be a String array. The chooser lets the user pick a
                            // mail app, with the fixed subject "Subject" and body "Text" filled
                            // in.
                            Intent emailIntent = new Intent (Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {finalEmail});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Text");
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }
                    });

                }

                // Only working_days decides whether the row shows. working_time goes on a second
                // line even when it is empty.
                if (!working_days.equals("")){
                    TextView workingDays = findViewById(R.id.schedule);
                    workingDays.setText( working_days + "\n" + working_time);
                    scheduleRow.setVisibility(View.VISIBLE);
                }

                final String finalMap_lat = map_lat;
                final String finalMap_lng = map_lng;
                // The listener is attached whatever the coordinates are. For example, lat "-6.2"
                // and lng "106.8" give daddr=-6.2,106.8, which routes from the user's current
                // location. Empty coordinates give daddr=",".
                final Button directionBtn = findViewById(R.id.btn_get_direction);
                directionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String uri = "http://maps.google.com/maps?saddr=My+Location&daddr=" + finalMap_lat +","+ finalMap_lng;
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailed(VolleyError e) {
                mAlertHelper.hideLoadingDialog();
            }
        });

    }

    @Override
    protected void onResume() {
        // Refreshes the helper with this activity each time it comes back to the front.
        mAlertHelper = AlertHelper.getInstance(this);
        super.onResume();
    }
}
