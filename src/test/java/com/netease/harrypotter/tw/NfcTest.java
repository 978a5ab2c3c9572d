/*
 * Runs the game's NFC reader side and its card-emulation side against each other inside one
 * process. The IsoDepToCard shadow turns every IsoDep transceive into a call on an NFCHceService
 * built by the test, so a tag dispatched to the adapter acts like a second device running the card
 * service. Results are read back from the engine calls that NativeInterface records, and events()
 * keeps only the NativeOnNFCEventCallback ones as "code data" strings. launch resets the static
 * card, the refused instruction and the recorded calls before each test, since all three are
 * static and would otherwise carry over between tests.
 */
package com.netease.harrypotter.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Looper;

import com.netease.neox.NativeInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcTest.IsoDepToCard.class)
public class NfcTest {
    /** The tag in the reader's field is another device running this app's card service. */
    @Implements(IsoDep.class)
    public static class IsoDepToCard extends ShadowIsoDep {
        /**
         * Static because Robolectric creates the shadow itself; launch sets it to a freshly built
         * service before each test.
         */
        static NFCHceService card;
        /** The instruction byte that this card knows not (0: it knows all). */
        static byte refused;

        @Implementation
        @Override
        protected byte[] transceive(byte[] command) {
            // command[1] is the APDU's instruction byte. A match is answered with status 6D00, the
            // ISO 7816 word for an instruction that is not supported; anything else goes to the
            // card service with no HCE session.
            return command.length > 1 && command[1] == refused ? new byte[] {0x6D, 0x00} : card.processCommandApdu(command, null);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Client client;
    private ShadowNfcAdapter adapter;

    @Before
    public void launch() {
        // NFC must be declared as a system feature before the activity starts, since
        // NfcAdapter.getDefaultAdapter returns no adapter without it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        client = Robolectric.buildActivity(Client.class).create().start().resume().get();
        // This is the shadow of the adapter the Client sees; tests use it to enable NFC and to
        // dispatch tags.
        adapter = shadowOf(NfcAdapter.getDefaultAdapter(app));
        IsoDepToCard.card = Robolectric.buildService(NFCHceService.class).create().get();
        IsoDepToCard.refused = 0;
        NativeInterface.calls.clear();
    }

    /** The NFC events that reached the engine, as "code data". */
    private List<String> events() throws Exception {
        // Idling the main looper first runs the callbacks the manager posted, so their events are
        // recorded before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (String call : NativeInterface.calls) {
            if (!call.startsWith("NativeOnNFCEventCallback[")) {
                continue;
            }
            // Strips "NativeOnNFCEventCallback[" and the closing bracket, leaving the JSON
            // argument. For example, an argument with code 201 and data "hello" becomes "201
            // hello".
            String json = call.substring("NativeOnNFCEventCallback[".length(), call.length() - 1);
            JSONObject event = new JSONObject(json);
            events.add(event.getInt("code") + " " + event.getString("data"));
        }
        return events;
    }

    private void cardComesNear() {
        tagComesNear(TagTechnology.ISO_DEP);
    }

    private void tagComesNear(int tech) {
        // Tag.createMockTag is hidden, so it is called by reflection. It gets a four-byte id, one
        // technology, an empty extras bundle for that technology and a zero service handle.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
            ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
            ClassParameter.from(int[].class, new int[] {tech}),
            ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
            ClassParameter.from(long.class, 0L));
        // Dispatching delivers the tag to whatever reader-mode callback the Client has registered.
        adapter.dispatchTagDiscovered(tag);
    }

    @Test
    public void readerReportsMissingOrDisabledNfc() throws Exception {
        // The adapter exists but is not enabled here, so reading reports 401 with empty data.
        client.m_nfc_manager.readData();
        assertEquals(List.of("401 "), events());
        NativeInterface.calls.clear();
        // Without NFC hardware, a new NFCManager reports 403 when asked to send.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        new NFCManager(client).sendData("x");
        assertEquals(List.of("403 "), events());
    }

    @Test
    public void readerReportsATagWithoutIsoDep() throws Exception {
        adapter.setEnabled(true);
        client.m_nfc_manager.readData();
        // An NFC-A tag with no ISO-DEP gets the reader-mode event 102 first, then 406 with its
        // error text.
        tagComesNear(TagTechnology.NFC_A);
        assertEquals(List.of("102 ", "406 检测到的NFC设备不支持ISO-DEP通信"), events());
    }

    @Test
    public void readerSendsToTheCardWithPutData() throws Exception {
        adapter.setEnabled(true);
        // sendData turns reader mode on before any tag is near.
        client.m_nfc_manager.sendData("hello");
        assertTrue(client.m_nfc_manager.isEnableReaderMode());
        // Card and reader callbacks land in one recorded list in no fixed order, so events are
        // sorted before comparing: "101 " < "200 hello" < "201 hello".
        cardComesNear();
        // the card side gets the data, the reader side reports it sent, and reader mode ends
        assertEquals(List.of("101 ", "200 hello", "201 hello"), sorted(events()));
        assertTrue(!client.m_nfc_manager.isEnableReaderMode());
    }

    @Test
    public void readerReadsWhatTheCardWasGiven() throws Exception {
        adapter.setEnabled(true);
        // writeData stores data1 for the card service to hand out, so the read that follows
        // reports 202 and 203 with it.
        client.m_nfc_manager.writeData("data1");
        client.m_nfc_manager.readData();
        cardComesNear();
        // another reader then puts data on the card, and the link is lost: no link-break report (412) after a good read
        client.m_nfc_manager.sendData("ping");
        cardComesNear();
        IsoDepToCard.card.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        assertEquals(List.of("101 ", "102 ", "200 ping", "201 ping", "202 data1", "203 data1"), sorted(events()));

        // a card that knows no READ BINARY is read with GET DATA
        NativeInterface.calls.clear();
        // With 0xB0 refused, the shadow answers READ BINARY with 6D00; the same 202/203 pair with
        // data1 shows the fallback still fetched the data.
        IsoDepToCard.refused = (byte) 0xB0;
        client.m_nfc_manager.readData();
        cardComesNear();
        assertEquals(List.of("102 ", "202 data1", "203 data1"), sorted(events()));
    }

    @Test
    public void cardAnswersTheApplicationIdOfItsManifestEntry() throws Exception {
        // The AID is read from the XML named by the host_apdu_service meta-data of the service's
        // manifest entry; only the first aid-filter is kept.
        int xml = app.getPackageManager().getServiceInfo(new ComponentName(app, NFCHceService.class),
            PackageManager.GET_META_DATA).metaData.getInt("android.nfc.cardemulation.host_apdu_service");
        XmlResourceParser parser = app.getResources().getXml(xml);
        String aid = null;
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if ("aid-filter".equals(parser.getName()) && aid == null) {
                aid = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
            }
        }
        assertEquals("E828BD080F0102", aid);
        // An ISO 7816 SELECT by name: CLA 00, INS A4, P1 04, P2 00, Lc 7, the seven AID bytes,
        // then Le 00.
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xE8, 0x28, (byte) 0xBD, 0x08, 0x0F, 0x01, 0x02, 0x00};
        // 9000 is the success status word.
        assertEquals("9000", hex(IsoDepToCard.card.processCommandApdu(select, null)));
        client.m_nfc_manager.writeData("data2");
        // Data written but never read before the link is lost produces 412 with its message.
        IsoDepToCard.card.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        assertEquals(List.of("412 链路丢失"), events());
    }

    /**
     * Works on a copy, so the list passed in is left as it was.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Writes two upper-case hex digits per byte, so {0x90, 0x00} gives "9000".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
