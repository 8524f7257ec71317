package it.mahd.taxidriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.Url;

/**
 * The main screen, opened after login: a toolbar with the title, the driver and the busy state, and
 * the trip screen (Book) below it.
 */
public class Main extends AppCompatActivity {
    public TextView Title;
    public PingServer pingServer;
    private TextView txtUserName, txtBaoBan;
    private ImageView imgAvatar;
    private MenuItem menuTitle;
    private String titleMenu;
    private Book book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar shows Title, not the activity's label.
        getActionBar().setDisplayShowTitleEnabled(false);
        Title = (TextView) findViewById(R.id.Title);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        txtBaoBan = (TextView) findViewById(R.id.txt_bao_ban);
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        // Book registers with the ping as it builds its view.
        pingServer = new PingServer(Url.getBaseApiUrl(this));
        pingServer.start();
        book = (Book) getSupportFragmentManager().findFragmentById(R.id.container);
        if (book == null) {
            book = new Book();
            getSupportFragmentManager().beginTransaction().add(R.id.container, book).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        book.showWhatNew();
    }

    @Override
    protected void onDestroy() {
        pingServer.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menuTitle = menu.findItem(R.id.action_search_address);
        if (titleMenu != null) {
            menuTitle.setTitle(titleMenu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search_address:
                book.isClickSearchAddress = false;
                book.searchAddressInMap();
                return true;
            case R.id.action_chage_size:
            case R.id.action_chage_size_sdt:
                book.showDialogChangeSizeOnBottom(item.getItemId());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateTitleMenu(String title) {
        titleMenu = title;
        if (menuTitle != null) {
            menuTitle.setTitle(title);
        }
    }

    public void setUserName(String name) {
        txtUserName.setText(name);
    }

    public void setAvataUser(Bitmap bitmap) {
        imgAvatar.setImageBitmap(bitmap);
    }

    /** true busy, false not busy, null when the state has no busy flag (a trip in progress). */
    public void setStateBaoBan(Boolean isBaoBan) {
        if (isBaoBan == null) {
            txtBaoBan.setVisibility(View.GONE);
        } else {
            txtBaoBan.setVisibility(View.VISIBLE);
            txtBaoBan.setText(isBaoBan ? "BẬN" : "RẢNH");
        }
    }

    /** Offers the newer version found on Google Play, opening its Play Store page. */
    public static void showUpdateDialog(String version, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Cập nhật ứng dụng")
                .setMessage("Đã có phiên bản mới " + version + ", bạn có muốn cập nhật không?")
                .setPositiveButton("Cập nhật", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Để sau", null)
                .show();
    }
}
