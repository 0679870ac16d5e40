/*
 * Shows one advertisement. onCreate reads the ad id from the launching intent and sends two
 * independent Volley POSTs: getid stores the user's share_id, and getAds fills in the subject,
 * image, point labels and title. When the ad arrives, countDown runs a visible seconds counter.
 * When the counter ends, the like and share buttons are enabled and getsharelike asks whether this
 * user already liked the item, which either wires the like button to like() or locks it. Sharing
 * goes through the Facebook ShareDialog, whose success callback reports to the server through
 * share1(adId), or through a plain-text chooser from the menu.
 */
package pro.torvolia.project.ads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getAds and getid fill these fields asynchronously, and share, share1() and save read them later.
 * Until the matching response has been handled, they are null.
 */
public class adv extends AppCompatActivity {
private String url;
    private TextView subject;
    private String titleText;
    private String timer;
    private String subjectText;
    /**
     * Comes from the intent's "id" extra. With no extras it stays null, and the string
     * concatenation then puts the text null into the request URL.
     */
    private String adId;

    private String imageUrl;
    private Bitmap mIcon_val;
    private ImageView img;
    private ImageButton shareButton;
    private ImageButton likeButton;
    /**
     * The server's id for the ad record. It is used for the like check and the saved file name,
     * while adId goes to the share report and the contact screen.
     */
    private String itemId;
    private String likePoints;
    private String sharePoints;
    private String shareId;
    /**
     * Built in getAds as the "adv" field plus "0000@". Share links are adPrefix followed by
     * shareId.
     */
    private String adPrefix;

    /**
     * onActivityResult feeds activity results into this manager. That is how the share dialog's
     * callback gets invoked.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        // Only a successful share is reported to the server, through share1(adId). Cancel and
        // error just show a toast.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(final Sharer.Result result) {
                Toast.makeText(adv.this, "تم اضافة قيمة المشاركة الى حسابك", Toast.LENGTH_LONG).show();
                share1(adId);
            }

            @Override
            public void onCancel() {
                Toast.makeText(adv.this, "لن تحتسب لك قيمة المشاركة", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onError(final FacebookException error) {
                Toast.makeText(adv.this, "حدث خطأ", Toast.LENGTH_LONG).show();

            }
        });


        setContentView(R.layout.activity_adv);
        subject = (TextView) findViewById(R.id.subject);
        img = (ImageView) findViewById(R.id.img);

        Intent i = getIntent();
        Bundle b = i.getExtras();
        likeButton = (ImageButton) findViewById(R.id.imageButton2);
        shareButton = (ImageButton) findViewById(R.id.imageButton3);

        // Both buttons stay disabled until countDown's onFinish enables them, so the ad's timer
        // has to run out before liking or sharing.
        likeButton.setEnabled(false);
        shareButton.setEnabled(false);


        if (b != null) {
            adId = (String) b.get("id");
        }
        url = "https://promo-hub.example/getads.php?id=" + adId;

        // Neither request waits for the other. shareId is only available after getid's response
        // has been handled, whatever order the replies come in.
        getid();
        getAds(url);
    }


    /**
     * Posts the session credentials and reads the first object of the id_ads_info array. A JSON or
     * URL parse failure is only printed, which leaves the screen unfilled and the counter
     * unstarted.
     */
    public void getAds(String url) {

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            JSONArray adsInfo = responseObject.getJSONArray("id_ads_info");

                            JSONObject adObject = adsInfo.getJSONObject(0);
                            itemId = adObject.getString("id");
                            timer = adObject.getString("timer");
                            titleText = adObject.getString("title");
                            subjectText = adObject.getString("subject");
                            imageUrl = adObject.getString("img");
                            likePoints = adObject.getString("point_like");
                            sharePoints = adObject.getString("point_share");
                            // For example, an adv value of "ab" gives "ab0000@".
                            adPrefix = adObject.getString("adv") + "0000@";
                            // Longitude comes first. The pair is used only in the "0,0" comparison
                            // below.
                            String location = adObject.getString("longitude") + "," + adObject.getString("latitude");
                            String phone = adObject.getString("phone");
                            String site = adObject.getString("web");
                            String email = adObject.getString("email");


                            // The contact button is hidden only when all four values are the
                            // literal "0". A single real value keeps it visible.
                            if (phone.equals("0") && email.equals("0") && site.equals("0") && location.equals("0,0")) {
                                Button contactinfo = (Button) findViewById(R.id.mja).findViewById(R.id.contactinfo);
                                contactinfo.setVisibility(View.GONE);
                            }


                            subject.setText(subjectText);
                            // The URL is parsed here so that a malformed image address raises
                            // MalformedURLException inside this try block before any thread
                            // starts.
                            final URL link_img = new URL(imageUrl);


                            // The image is downloaded off the main thread, because Android rejects
                            // network reads on it. The bitmap is then handed back through
                            // runOnUiThread, since views may only be changed on the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // decodeStream returns null for data it cannot decode, and
                                        // setting a null bitmap leaves the image view empty.
                                        mIcon_val = BitmapFactory.decodeStream(link_img.openStream());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                img.setImageBitmap(mIcon_val);
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();


                            TextView lp = (TextView) findViewById(R.id.lp);
                            TextView lsh = (TextView) findViewById(R.id.lsh);
                            // append keeps the layout's existing label and adds the count in
                            // brackets, so a value of 5 adds "(5)".
                            lp.append("(" + likePoints + ")");
                            lsh.append("(" + sharePoints + ")");
                            setTitle(titleText);
                            // With timer "10", the value is (10 + 1) * 1000 = 11000 ms, so the
                            // counter first shows 11. A non-numeric timer throws
                            // NumberFormatException, which neither catch clause handles.
                            countDown((Integer.parseInt(timer) + 1) * 1000, "like", itemId);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            // Volley calls this to build the POST body. A new session is created from this
            // activity each time to supply the user and password fields.
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                session session = new session(adv.this);

                params.put("user", session.getuser());
                params.put("password", session.getpassword());
                return params;
            }

        };
        queue.add(strRequest);

    }

    /**
     * Reads share_id from the first object of user_info into shareId and changes nothing on
     * screen. On a parse failure shareId keeps its previous value.
     */
    public void getid() {

        String url = "https://promo-hub.example/getPhone.php";

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            JSONArray userInfo = responseObject.getJSONArray("user_info");

                            JSONObject userObject = userInfo.getJSONObject(0);
                            shareId = userObject.getString("share_id");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                session session = new session(adv.this);

                params.put("user", session.getuser());
                params.put("password", session.getpassword());
                return params;
            }

        };
        queue.add(strRequest);

    }

    /**
     * Does nothing when the dialog cannot show link content. Otherwise it opens the Facebook feed
     * dialog with the link adPrefix + shareId + "&v=3" and the title and subject as description.
     * The server is told only once onSuccess fires.
     */
    public void share(View v) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(adPrefix + shareId + "&v=3"))
                    .setContentDescription(titleText + "\n " + subjectText)
                    .build();

            shareDialog.show(linkContent, ShareDialog.Mode.FEED);
        }
    }

    /**
     * Sends plain text through the system chooser and reports nothing to the server, so no share
     * reward follows. Unlike share(View), its link has no "&v=3" suffix.
     */
    public void share1() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = titleText + "\n " + subjectText + "\n " + adPrefix + shareId;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "الموضوع");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "مشاركة بواسطة"));

    }


    /**
     * ls is appended to the query string and also names the kind of check. Only "like" is handled,
     * and the id goes in the POST body.
     */
    public void getsharelike(final String ls, final String id) {

        RequestQueue queue = Volley.newRequestQueue(this);

        String url = "https://promo-hub.example/like&share.php?" + ls;

        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final ImageButton likeb = (ImageButton) findViewById(R.id.imageButton2);
                        // The reply is tested with contains, "0" first. A reply such as "10" holds
                        // both digits and takes this branch, which attaches like(id) to the
                        // button. A reply with only "1" locks the button instead.
                        if (response.contains("0") && ls == "like") {
                            likeb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    like(id);
                                }
                            });

                        } else if (response.contains("1") && ls == "like") {
                            likeb.setEnabled(false);
                            likeb.setBackgroundColor(Color.parseColor("#830003"));
                        }

                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                session session = new session(adv.this);

                params.put("user", session.getuser());
                params.put("password", session.getpassword());
                params.put("id", id);

                return params;
            }

        };
        queue.add(strRequest);


    }

    /**
     * Any successful HTTP response, whatever its body, disables and darkens the like button so it
     * cannot send the like a second time.
     */
    public void like(final String id) {

        RequestQueue queue = Volley.newRequestQueue(this);

        String url = "https://promo-hub.example/like.php";

        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        final ImageButton likeb = (ImageButton) findViewById(R.id.imageButton2);
                        likeb.setEnabled(false);
                        likeb.setBackgroundColor(Color.parseColor("#830003"));
                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                session session = new session(adv.this);

                params.put("user", session.getuser());
                params.put("password", session.getpassword());
                params.put("id", id);

                return params;
            }

        };
        queue.add(strRequest);


    }

    /**
     * Called with adId after a Facebook share succeeds. The response body is ignored, and only a
     * network error is shown.
     */
    public void share1(final String id) {

        RequestQueue queue = Volley.newRequestQueue(this);

        String url = "https://promo-hub.example/share.php";

        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), "لا يوجد اتصال بالانترنت", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                session session = new session(adv.this);
                params.put("user", session.getuser());
                params.put("password", session.getpassword());
                params.put("id", id);

                return params;
            }

        };
        queue.add(strRequest);


    }

    /**
     * start is in milliseconds. The view first shows start / 1000. Each tick then decrements the
     * number parsed back from the view rather than using millisUntilFinished, so what is displayed
     * depends on how many ticks fire.
     */
    public void countDown(final int start, final String like, final String itemId) {


        TextView tr = (TextView) findViewById(R.id.textView37);
        tr.setText("" + start / 1000);
        CountDownTimer timer = new CountDownTimer(start + 1, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                TextView tr = (TextView) findViewById(R.id.textView37);
                int sec = Integer.parseInt(tr.getText().toString());
                sec = sec - 1;
                tr.setText("" + sec);

            }

            @Override
            public void onFinish() {
                // The layout found inside the mja view is hidden once the wait is over.
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mja).findViewById(R.id.mmj);
                linearLayout.setVisibility(View.GONE);
                likeButton.setEnabled(true);
                shareButton.setEnabled(true);
                likeButton.setBackgroundColor(Color.parseColor("#a00f0f"));
                shareButton.setBackgroundColor(Color.parseColor("#a00f0f"));
                // The like status is requested only after the wait. Until its reply contains "0",
                // no click listener is set on the like button from code.
                getsharelike(like, itemId);
            }
        };
        timer.start();
    }

    /**
     * Opens dcon and passes the ad id from the launching intent as the "ads" extra.
     */
    public void contc(View v) {

        Intent i = new Intent(this, dcon.class);
        i.putExtra("ads", adId);
        startActivity(i);

    }

    /**
     * Without this forwarding, the share dialog's onSuccess, onCancel and onError would never run
     * after the share screen returns.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.advm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The menu's share item uses the plain-text share1() overload, not the Facebook
            // dialog, so it earns no reported share.
            case R.id.shareout:

                share1();

                result = true;
                break;
            case R.id.save:

                save();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Returns silently until getAds has set imageUrl. Otherwise it creates the ADS_COM folder on
     * external storage if needed and queues the image download over Wi-Fi or mobile data but not
     * roaming. The file is named from itemId, so an item id of 42 gives ads_42.jpg.
     */
    public void save() {
        if (imageUrl == null) {
            return;
        }

        File direct = new File(Environment.getExternalStorageDirectory()
                + "/ADS_COM");
        if (!direct.exists()) {
            direct.mkdirs();
        }


        DownloadManager mgr = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(imageUrl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(titleText)
                .setDescription("اعلان كوم")
                .setDestinationInExternalPublicDir("/ADS_COM", "ads_" + itemId + ".jpg");

        mgr.enqueue(request);
        // The toast appears as soon as the request is queued, before the download has finished or
        // could fail.
        Toast.makeText(this, "تم حفظ الصورة بنجاح", Toast.LENGTH_SHORT).show();


    }



}
