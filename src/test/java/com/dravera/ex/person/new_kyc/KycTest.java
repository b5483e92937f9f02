/*
 * Walks identity verification from Me through the overview, the personal or business data form,
 * the country picker and the document upload. It checks the result in KycArea's record and in the
 * deposit gate that limit() reads. The steps rely on several things: system documents are fed back
 * through Robolectric's shadow of the started picker intent, photos come from content URIs
 * registered on the ContentResolver shadow, and results travel back up the chain of screens only
 * as each finished screen is passed to Screens.returnResult. Both submitting tests set the
 * getUploadSign system property before any upload.
 */
package com.dravera.ex.person.new_kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.person.me.MeActivity;
import com.dravera.ex.person.me.MeLogOutTest;
import com.dravera.ex.person.new_kyc.identity_detail.AuthenticationShowActivity;
import com.dravera.ex.person.new_kyc.identity_list.IdentityVerificationDetailActivity;
import com.dravera.ex.person.new_kyc.identity_submit_business.NewIdentityBusinessActivity;
import com.dravera.ex.person.new_kyc.identity_submit_doc.business.SubmitDocBusinessActivity;
import com.dravera.ex.person.new_kyc.identity_submit_doc.person_id.SubmitDocPersonIDActivity;
import com.dravera.ex.person.new_kyc.identity_submit_info.NewIdentityPersonActivity;
import com.dravera.ex.person_center.others.CountryActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.valdanix.meet.edittext.MeetBaseInputView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import standin.Accounts;
import standin.KycArea;

/**
 * Personal identity verification from the overview (country picker, document type,
 * names, both sides of the ID picked with the document picker and uploaded), the review, and the
 * gates that follow it; a missing document or an empty name is refused before anything is sent.
 */
public class KycTest extends ProgramTest {
    /** The upload key NativeKeys gives (the native stand-in's property); the stand-in checks with it. */
    private static final String UPLOAD_KEY = "kyc-test-upload-key";

    /**
     * Focuses the input before setting its text, then idles, so listeners that react to focus or
     * text changes have run before the next step reads the screen.
     */
    private static void type(Activity a, int id, String text) {
        MeetBaseInputView input = Screens.view(a, id);
        input.requestEditTextFocus();
        input.setEditTextContent(text);
        Screens.idle();
    }

    /**
     * Reads a TextView's current text as a plain String.
     */
    private static String text(Activity a, int id) {
        return Screens.<TextView>view(a, id).getText().toString();
    }

    /**
     * Me (from the program's start) opens the overview: its banner while unverified; once verified
     * the KYC entry, whose first tap shows the success page (left with back). Waits for the state.
     */
    private static IdentityVerificationDetailActivity overview(String lv1Button) {
        // The status text is empty until the KYC status reply arrives; the branch below depends on
        // that reply, so the code waits for the text first.
        MeActivity me = MeLogOutTest.openMe();
        Screens.waitUntil(() -> text(me, R.id.tv_kyc_status).length() > 0, 15_000, "the KYC status");
        // Unverified users have a banner with a direct link. Verified users go through the KYC
        // row, whose first tap shows AuthenticationShowActivity instead. That screen is finished
        // and its result returned to Me, and a second tap on the row then reaches the overview.
        if (Screens.view(me, R.id.cl_kyc_unverified).getVisibility() == View.VISIBLE) {
            Screens.click(Screens.view(me, R.id.tv_kyc_unverified_verify_now));
        } else {
            Screens.click(Screens.view(me, R.id.ll_kyc));
            Activity shown = Screens.follow(AuthenticationShowActivity.class, 10_000);
            shown.finish();
            Screens.returnResult(shown);
            Screens.click(Screens.view(me, R.id.ll_kyc));
        }
        IdentityVerificationDetailActivity detail = Screens.follow(IdentityVerificationDetailActivity.class, 10_000);
        // The level-1 button's text is the signal that the overview has loaded the current state:
        // Complete now before verification, Verified after. Callers pass the label they expect.
        Screens.waitUntil(() -> text(detail, R.id.tv_lv1_go).equals(lv1Button), 10_000, "the level-1 button to read " + lv1Button);
        return detail;
    }

    /** The personal data screen filled in: ID card, the country picked in the list, the names and number. */
    private static NewIdentityPersonActivity personalData(IdentityVerificationDetailActivity detail, String firstName) {
        // Picks the first document type in the selection dialog, which is expected to be the ID
        // card, and checks the chosen label on the form.
        Screens.click(Screens.view(detail, R.id.tv_lv1_go));
        NewIdentityPersonActivity person = Screens.follow(NewIdentityPersonActivity.class, 10_000);
        Screens.click(Screens.view(person, R.id.ll_id_type));
        Dialog types = Screens.latestDialog();
        RecyclerView list = types.findViewById(R.id.rv_select);
        Screens.click(list.findViewHolderForAdapterPosition(0).itemView);   // "ID card"
        assertEquals(person.getString(R.string.key_personal_id_card), text(person, R.id.tv_id_type));

        // The country row fills in once the country list and default have loaded; opening the
        // picker earlier would race that load.
        Screens.waitUntil(() -> text(person, R.id.tv_country_name).length() > 0, 10_000, "the country list and the default country");
        Screens.click(Screens.view(person, R.id.ll_select_country));
        CountryActivity picker = Screens.follow(CountryActivity.class, 10_000);
        // Typing germ filters the country list so that Germany is its first row. Returning the
        // picker's result puts the choice back on the form, which is checked by prefix.
        MeetBaseInputView search = Screens.view(picker, R.id.et_search);
        search.requestEditTextFocus();
        search.setEditTextContent("germ");
        Screens.idle();
        RecyclerView countries = Screens.view(picker, R.id.rv_country);
        Screens.click(countries.findViewHolderForAdapterPosition(0).itemView);
        Screens.returnResult(picker);
        assertTrue(text(person, R.id.tv_country_name), text(person, R.id.tv_country_name).startsWith("Germany"));

        // An empty first name is passed straight through, which is how anEmptyNameIsRefused
        // reaches a form with no first name.
        type(person, R.id.et_first_name, firstName);
        type(person, R.id.et_last_name, "Weber");
        type(person, R.id.et_id, "L01X00T47");
        return person;
    }

    /** A photo of a document, as the system document picker hands it over (a content URI). */
    private static Uri photo(String name, int color) {
        // A solid 320 by 200 bitmap in the given colour, PNG-encoded, gives each photo distinct,
        // valid image bytes.
        Bitmap bmp = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The URI uses the media documents authority, as a real pick from the system picker would.
        // The registered supplier builds a new stream on every call, so the app can open the URI
        // more than once and read the full bytes each time.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Taps an upload slot and picks the photo in the document picker; waits for the upload. */
    private static void upload(Activity screen, int slot, int tip, Uri photo) {
        // Tapping a slot must start an ACTION_OPEN_DOCUMENT intent. The test answers it by
        // delivering RESULT_OK with the photo's URI to the screen, as the picker would.
        Screens.click(Screens.view(screen, slot));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        // The slot's tip text goes GONE once the upload has succeeded, so that marks the upload as
        // done.
        Screens.waitUntil(() -> Screens.view(screen, tip).getVisibility() == View.GONE, 15_000, "the photo uploaded");
    }

    @Test
    public void primaryVerificationWithIdCardThenReview() {
        // The upload key is set before anything uploads, so the upload path can read it from this
        // property.
        System.setProperty("getUploadSign", UPLOAD_KEY);
        Accounts.User u = Login.account(Login.newUser());
        // KycArea.require(u) makes verification required for this user; limit(u) is 1 before any
        // submission, 2 while under review and 0 once approved.
        KycArea.require(u);
        assertEquals("the deposit gate: not verified", 1, limit(u));

        IdentityVerificationDetailActivity detail = overview(RuntimeEnvironment.getApplication().getString(R.string.key_common_complete_now));
        Screens.shot(detail, new File("target/shots/kyc-overview.png"));
        NewIdentityPersonActivity person = personalData(detail, "Anna");
        Screens.click(Screens.view(person, R.id.tv_submit));
        SubmitDocPersonIDActivity docs = Screens.follow(SubmitDocPersonIDActivity.class, 10_000);

        upload(docs, R.id.ll_upload_doc01_parent, R.id.tv_upload_doc01_tip, photo("front", Color.BLUE));
        // With only the front uploaded, submit must leave the screen open, and KycArea's status
        // for the user must still read 0, showing nothing was sent.
        Screens.click(Screens.view(docs, R.id.tv_submit));          // the back side is missing
        assertFalse("refused without the back side", docs.isFinishing());
        assertEquals(0, ((Number) KycArea.info(u).get("status")).intValue());
        upload(docs, R.id.ll_upload_doc02_parent, R.id.tv_upload_doc02_tip, photo("back", Color.GREEN));
        Screens.shot(docs, new File("target/shots/kyc-documents.png"));
        Screens.click(Screens.view(docs, R.id.tv_submit));

        // Each finished screen's result has to be returned to the one below it, in order from the
        // documents up to the overview. Each screen finishes only after receiving the result from
        // the one above, which is why the assertions alternate with returnResult.
        Screens.waitUntil(docs::isFinishing, 15_000, "the documents submitted");
        Screens.returnResult(docs);
        assertTrue(person.isFinishing());
        Screens.returnResult(person);
        assertTrue("the overview reports the submission", detail.isFinishing());
        // The overview finishes carrying the submission status in
        // EXTRA_VERIFICATION_SUBMIT_STATUS, and that status must be ReviewIng.
        assertEquals(IdentityStatus.ReviewIng, shadowOf(detail).getResultIntent()
                .getSerializableExtra(IdentityVerificationDetailActivity.EXTRA_VERIFICATION_SUBMIT_STATUS));

        // The server record must show REVIEW status at step 1, with the form's first name and the
        // id of the country picked from the search stored under kyc_person.
        Map<String, Object> info = KycArea.info(u);
        assertEquals(KycArea.REVIEW, ((Number) info.get("status")).intValue());
        assertEquals(1, ((Number) info.get("step")).intValue());
        assertEquals("the gate while under review", 2, limit(u));
        assertEquals("Anna", ((Map<?, ?>) u.data.get("kyc_person")).get("first_name"));
        assertEquals("3", ((Map<?, ?>) u.data.get("kyc_person")).get("country_id"));

        // Approving through KycArea.review turns the user verified, so the next overview takes
        // openMe's else branch through the KYC row. There level 2 becomes the open step.
        KycArea.review(u, true, "");
        IdentityVerificationDetailActivity again = overview(RuntimeEnvironment.getApplication().getString(R.string.key_personal_verified));
        assertEquals(again.getString(R.string.key_personal_kyc_primary_verification), text(again, R.id.tv_current_level));
        assertEquals(again.getString(R.string.key_common_complete_now), text(again, R.id.tv_lv2_go));
        assertEquals("no gate once verified", 0, limit(u));
    }

    /** The business route: the overview's switch, the company's data and date, the licence, under review. */
    @Test
    public void businessVerificationGoesUnderReview() {
        // The business route needs the same upload key and starts from an unverified overview.
        System.setProperty("getUploadSign", UPLOAD_KEY);
        Accounts.User u = Login.account(Login.newUser());
        IdentityVerificationDetailActivity detail = overview(RuntimeEnvironment.getApplication().getString(R.string.key_common_complete_now));
        // The title bar's right icon switches the overview to business verification, so the same
        // level-1 button then opens the company form.
        Screens.click(Screens.view(detail, R.id.iv_right));
        Screens.click(Screens.view(detail, R.id.tv_lv1_go));
        NewIdentityBusinessActivity company = Screens.follow(NewIdentityBusinessActivity.class, 10_000);
        Screens.waitUntil(() -> text(company, R.id.tv_country_name).length() > 0, 10_000, "the default country");
        type(company, R.id.et_name, "Weber Handel GmbH");
        type(company, R.id.et_register_number, "HRB 4711");
        type(company, R.id.et_register_address, "Hauptstrasse 1, Berlin");
        type(company, R.id.et_nature, "Trade");
        // The date row opens a date dialog; confirming it without changes accepts whatever date it
        // preselects.
        Screens.click(Screens.view(company, R.id.ll_date));
        Screens.click(Screens.latestDialog().findViewById(R.id.tv_confirm_dialog_confirm));
        Screens.click(Screens.view(company, R.id.tv_submit));
        SubmitDocBusinessActivity docs = Screens.follow(SubmitDocBusinessActivity.class, 10_000);
        // Only the first upload slot is filled, which this route accepts for submission.
        upload(docs, R.id.ll_upload_doc01_parent, R.id.tv_upload_doc01_tip, photo("licence", Color.GRAY));
        Screens.click(Screens.view(docs, R.id.tv_submit));
        Screens.waitUntil(docs::isFinishing, 15_000, "the licence submitted");
        Screens.returnResult(docs);
        assertTrue(company.isFinishing());
        Map<String, Object> info = KycArea.info(u);
        assertEquals(KycArea.REVIEW, ((Number) info.get("status")).intValue());
        // is_business is 1 only for business submissions, and the company name is stored under
        // kyc_business instead of kyc_person.
        assertEquals(1, ((Number) info.get("is_business")).intValue());
        assertEquals("Weber Handel GmbH", ((Map<?, ?>) u.data.get("kyc_business")).get("name"));
    }

    @Test
    public void anEmptyNameIsRefused() {
        Login.newUser();
        IdentityVerificationDetailActivity detail = overview(RuntimeEnvironment.getApplication().getString(R.string.key_common_complete_now));
        NewIdentityPersonActivity person = personalData(detail, "");
        // Intents started earlier in the run, such as the start's permission request, are cleared.
        // After that, a null next intent proves that submit started nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // the start's permission request
        Screens.click(Screens.view(person, R.id.tv_submit));
        assertNull("no document screen without a first name", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(person.isFinishing());
    }

    /** URL_USER_LIMIT's KYC reason for deposits as the stand-in answers it (0: no limit). */
    @SuppressWarnings("unchecked")
    private static int limit(Accounts.User u) {
        // KycArea.gate(u) returns the user-limit answer as a map. A missing recharge_status entry
        // means no deposit limit and gives 0; otherwise its limited_reason number is returned.
        Map<String, Object> limits = (Map<String, Object>) KycArea.gate(u);
        Object deposit = limits.get("recharge_status");
        return deposit == null ? 0 : ((Number) ((Map<String, Object>) deposit).get("limited_reason")).intValue();
    }

}
