/*
 * Shows one pitch's cover image, name, available sizes, address and phone number from a
 * JSONObject. bind() stores that object and fills the views at once. Tapping the second row places
 * a call and tapping the third opens MapActivity. Both are built from the stored object or from
 * the text it put into the views, so bind() must run before either row is tapped. Every tap, the
 * mask included, closes the dialog.
 */
package cn.galleno.football.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.Location;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.MapActivity;

import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

public class FieldInfoDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout rowOne, rowTwo, rowThree;
    private ImageView coverImage;
    private TextView courtName, threeText, fiveText, sevenText, elevenText, addressText, phoneText;
    /**
     * Last object passed to bind(). It is null until then, and openMap() reads it again later.
     */
    private JSONObject info;
    private final Context context;

    public FieldInfoDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        this.context = context;
        setContentView(R.layout.dialog_field);
        rowOne = (RelativeLayout) findViewById(R.id.rl_one);
        rowTwo = (RelativeLayout) findViewById(R.id.rl_two);
        rowThree = (RelativeLayout) findViewById(R.id.rl_three);
        coverImage = (ImageView) findViewById(R.id.iv_field);
        courtName = (TextView) findViewById(R.id.tv_ground);
        threeText = (TextView) findViewById(R.id.tv_three);
        fiveText = (TextView) findViewById(R.id.tv_five);
        sevenText = (TextView) findViewById(R.id.tv_seven);
        elevenText = (TextView) findViewById(R.id.tv_eleven);
        addressText = (TextView) findViewById(R.id.tv_address);
        phoneText = (TextView) findViewById(R.id.tv_phone);

        rowTwo.setOnClickListener(this);
        rowThree.setOnClickListener(this);
        findViewById(R.id.mask).setOnClickListener(this);
    }

    public void bind(JSONObject obj) {
        info = obj;
        fillViews();
    }

    private void fillViews(){
        Singletons.get(ImageLoader.class).getRequest(info.getString("cover")).into(coverImage).fitSize(60F, 60F)
                .placeholder(R.drawable.p_default).commit();
        courtName.setText(info.getString("court_name"));
        // The category is matched by substring, so a value like "5,11" shows fiveText and
        // elevenText and hides threeText and sevenText. Each line calls getString on the same key
        // again.
        threeText.setVisibility(info.getString("category").contains("3") ? View.VISIBLE : View.GONE);
        fiveText.setVisibility(info.getString("category").contains("5") ? View.VISIBLE : View.GONE);
        sevenText.setVisibility(info.getString("category").contains("7") ? View.VISIBLE : View.GONE);
        elevenText.setVisibility(info.getString("category").contains("11") ? View.VISIBLE : View.GONE);
        addressText.setText(info.getString("address"));
        phoneText.setText(info.getString("phone"));
    }

    @Override
    public void onClick(View v) {
        // Every tap dismisses first. The mask case then only repeats the dismiss, and the row
        // cases start their Intent with the dialog already closed. The dismiss() at the end of
        // openMap and callPhone is a repeat as well.
        dismiss();
        switch (v.getId()) {
            case R.id.rl_two:
                callPhone();
                break;
            case R.id.rl_three:
                openMap();
                break;
            case R.id.mask:
                dismiss();
                break;
        }

    }

    private void openMap(){
        // The coordinates and address are read with optString and the name with getString. All
        // come from the stored object, not from the views. The Location reaches MapActivity as the
        // IntentKeys.LOCATION extra.
        Location destLocation = new Location(
                info.optString("lat"),
                info.optString("lng"),
                info.getString("court_name"),
                info.optString("address")
        );
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra(IntentKeys.LOCATION, destLocation);

        context.startActivity(intent);
        dismiss();
    }

    private void callPhone() {

        // The number is read back from phoneText, so it is exactly what fillViews() displayed. On
        // Android, ACTION_CALL places the call without a dialer screen and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneText.getText().toString()));
        context.startActivity(intent);
        dismiss();
    }

}
