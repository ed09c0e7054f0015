package com.calnolor.jttxl.mail;

import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.mail.bean.MailConfig;
import com.calnolor.jttxl.mail.model.EmailStoreModel;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailReceiverService;
import com.calnolor.jttxl.netty.util.ACache;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.mail.util.MailSSLSocketFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Test support: a real IMAPS/SMTPS server (GreenMail) on this machine's loopback, the
 * device trust for its certificate, and a signed-in app user for the mail screens.
 */
final class MailTestServer {

    /**
     * The address the server binds to, and also the one host the SSL factory is told to trust.
     */
    static final String HOST = "127.0.0.1";
    static final String PASSWORD = "secret";
    /**
     * Static, so addresses stay unique across every test and class in the JVM.
     */
    private static final AtomicInteger users = new AtomicInteger();

    final GreenMail greenMail;

    /**
     * The test classes run with @ConscryptMode(OFF): GreenMail's TLS server sets cipher suites
     * that Conscrypt (Robolectric's default TLS provider) refuses. Robolectric sets the providers
     * up per test, so the server is started from the first test's @Before, not @BeforeClass.
     */
    private MailTestServer() {
        // Port 0 with dynamicPort lets the OS pick free ports; imapPort and smtpPort read them
        // after start.
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, HOST, ServerSetup.PROTOCOL_SMTPS).dynamicPort(),
                new ServerSetup(0, HOST, ServerSetup.PROTOCOL_IMAPS).dynamicPort()});
        greenMail.start();
    }

    static MailTestServer start() {
        return new MailTestServer();
    }

    /**
     * One server per test class; stopShared clears it so the next class starts its own.
     */
    private static MailTestServer shared;

    /** The test class's server (started by its first test) with the user signed in: each test's @Before. */
    static MailTestServer signedIn() {
        if (shared == null) {
            shared = start();
        }
        // This runs on every test, since Robolectric gives each test a new application.
        signIn();
        return shared;
    }

    /** Stops the test class's server: its @AfterClass. */
    static void stopShared() {
        if (shared != null) {
            shared.stop();
            shared = null;
        }
    }

    /** Stops the server; the device no longer trusts this host (the SSL factory is JVM-wide). */
    void stop() {
        greenMail.stop();
        // Only the trusted hosts are reset; the factory itself stays set up for later tests.
        Object factory = System.getProperties().get("mail.imap.ssl.socketFactory");
        if (factory instanceof MailSSLSocketFactory) {
            ((MailSSLSocketFactory) factory).setTrustedHosts((String[]) null);
        }
    }

    int imapPort() {
        return greenMail.getImaps().getPort();
    }

    int smtpPort() {
        return greenMail.getSmtps().getPort();
    }

    /** A fresh mailbox (the mail cache is kept per account, so each test takes its own). */
    String newAccount() {
        String address = "user" + users.incrementAndGet() + "@test.local";
        greenMail.setUser(address, address, PASSWORD);
        return address;
    }

    /** Puts a mail into the account's INBOX, as another sender's SMTP would. */
    void deliver(String to, String from, String subject, String text) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
        message.setFrom(new InternetAddress(from));
        message.setRecipient(jakarta.mail.Message.RecipientType.TO, new InternetAddress(to));
        message.setSubject(subject, "UTF-8");
        message.setText(text, "UTF-8");
        message.setSentDate(new java.util.Date());
        message.saveChanges(); // Message-ID, as every sending client sets it
        greenMail.getUserManager().getUser(to).deliver(message);
    }

    /** The same with one attachment (a multipart/mixed mail). */
    void deliver(String to, String from, String subject, String text, String fileName, byte[] file) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
        message.setFrom(new InternetAddress(from));
        message.setRecipient(jakarta.mail.Message.RecipientType.TO, new InternetAddress(to));
        message.setSubject(subject, "UTF-8");
        jakarta.mail.internet.MimeMultipart parts = new jakarta.mail.internet.MimeMultipart();
        jakarta.mail.internet.MimeBodyPart body = new jakarta.mail.internet.MimeBodyPart();
        body.setText(text, "UTF-8");
        parts.addBodyPart(body);
        jakarta.mail.internet.MimeBodyPart attachment = new jakarta.mail.internet.MimeBodyPart();
        attachment.setContent(file, "application/octet-stream");
        // The file name is B-encoded, so a name that is not ASCII survives in the MIME header.
        attachment.setFileName(jakarta.mail.internet.MimeUtility.encodeText(fileName, "UTF-8", "B"));
        attachment.setDisposition(jakarta.mail.Part.ATTACHMENT);
        parts.addBodyPart(attachment);
        message.setContent(parts);
        message.setSentDate(new java.util.Date());
        message.saveChanges();
        greenMail.getUserManager().getUser(to).deliver(message);
    }

    /** Puts a mail into a folder of the account (made when absent), as the account's own client would (IMAP APPEND). */
    void file(String account, String folderName, String subject) throws Exception {
        java.util.Properties props = new java.util.Properties();
        // This session has its own trust settings, apart from the app's factory: it trusts the
        // loopback host and skips the server identity check.
        props.put("mail.imaps.ssl.trust", HOST);
        props.put("mail.imaps.ssl.checkserveridentity", "false");
        Session session = Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(account));
        message.setRecipient(jakarta.mail.Message.RecipientType.TO, new InternetAddress("wang@test.local"));
        message.setSubject(subject, "UTF-8");
        message.setText(subject, "UTF-8");
        message.setSentDate(new java.util.Date());
        message.saveChanges();
        jakarta.mail.Store store = session.getStore("imaps");
        store.connect(HOST, imapPort(), account, PASSWORD);
        try {
            jakarta.mail.Folder folder = store.getFolder(folderName);
            if (!folder.exists()) {
                folder.create(jakarta.mail.Folder.HOLDS_MESSAGES);
            }
            // IMAP APPEND places the mail straight into the folder, with no SMTP delivery.
            folder.appendMessages(new jakarta.mail.Message[]{message});
        } finally {
            // Closing in finally, so a failed append does not leave the connection open.
            store.close();
        }
    }

    /** Subjects of the mails in one folder of an account (not those marked deleted), read over IMAP; empty when the folder is absent. */
    java.util.List<String> subjects(String account, String folderName) throws Exception {
        java.util.List<String> subjects = new java.util.ArrayList<>();
        java.util.Properties props = new java.util.Properties();
        props.put("mail.imaps.ssl.trust", HOST);
        props.put("mail.imaps.ssl.checkserveridentity", "false");
        jakarta.mail.Store store = Session.getInstance(props).getStore("imaps");
        store.connect(HOST, imapPort(), account, PASSWORD);
        try {
            jakarta.mail.Folder folder = store.getFolder(folderName);
            if (folder.exists()) {
                // Opened read-only and closed without expunge, so listing changes nothing the app
                // later sees.
                folder.open(jakarta.mail.Folder.READ_ONLY);
                for (jakarta.mail.Message message : folder.getMessages()) {
                    if (!message.isSet(jakarta.mail.Flags.Flag.DELETED)) {
                        subjects.add(message.getSubject());
                    }
                }
                folder.close(false);
            }
        } finally {
            store.close();
        }
        return subjects;
    }

    /** The server settings a user enters in MailSetupActivity for this server (SSL both ways). */
    MailConfig config() {
        MailConfig config = new MailConfig();
        config.setReceiveadderss(HOST);
        config.setReceiveport(String.valueOf(imapPort()));
        // 1 means SSL is on, like the ticked boxes in the setup form.
        config.setReceivessl(1);
        config.setSmtpaddress(HOST);
        config.setSmtpport(String.valueOf(smtpPort()));
        config.setSmtpssl(1);
        return config;
    }

    /**
     * The state the app is in after the login (phone number, current company) and with the server
     * address pointed at a closed local port; the mail module's connections of an earlier test are
     * dropped, and the device trusts the local server's certificate.
     */
    static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // storage mounted as on a device: the chat store lands under the app's own dirs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ACache cache = ACache.get(app);
        // The phone number the 139 mailbox address is built from.
        cache.put(LoginUtil.KEY_CURRENT_USER, "13800000001");
        // A closed port, so any call the app makes to its own backend fails at once.
        cache.put("sysUrl", "http://" + HOST + ":" + closedPort() + "/");
        EnterpriseInfo info = new EnterpriseInfo();
        info.setCorpId("c1");
        info.setMemberID("m1");
        info.setUserName("张三");
        info.setDepartmentName("测试部");
        info.setIsSelect("1");
        LoginUtil.setCurrentEnterprise(info);
        prepareMailModule();
    }

    /**
     * The device trusts the local server; the mail module's connections and cache of an earlier
     * test are dropped (its singletons outlive a test).
     */
    static void prepareMailModule() {
        trustLocalServer();
        // These singletons outlive a test, so the previous test's connections and cache are
        // dropped here.
        MailReceiverService.getInstance().release();
        EmailStoreModel.getInstance().disconnect();
    }

    /**
     * The device trusts the test server's certificate: the SSL factory the mail module sets up
     * (MailConfigModel) is told that this host is trusted.
     */
    static void trustLocalServer() {
        // Called for its side effect: it makes the mail module set up the SSL factory property
        // read next. The result is ignored.
        MailConfigModel.isLoggedIn();
        Object factory = System.getProperties().get("mail.imap.ssl.socketFactory");
        if (!(factory instanceof MailSSLSocketFactory)) {
            fail("mail module set up no SSL socket factory");
        }
        ((MailSSLSocketFactory) factory).setTrustedHosts(new String[]{HOST});
    }

    /** The account as MailSetupActivity stores it after a login that worked. */
    void bind(String account) {
        MailConfigModel.setUserName(account);
        MailConfigModel.setPassword(PASSWORD);
        MailConfigModel.saveConfig(config());
        // The account is marked logged in only after its name, password and servers are stored.
        MailConfigModel.setLoggedIn();
    }

    /**
     * Lets the mail sync a test started run to its end while the test's main looper still runs
     * (the sync reports its end through it; the module's singletons outlive the test).
     */
    static void settle() throws Exception {
        // Waits up to the same 20 s limit as every waitFor.
        waitFor("the mail sync to end", () -> !MailReceiverService.getInstance().isFetching());
    }

    /** Text of the latest toast, also of the app's own toast (util.Toast: a view with the text). */
    static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // The app's own toast carries its text in a custom view, where ShadowToast's text can be
        // empty; otherwise this falls back to the plain text.
        if (toast != null && toast.getView() != null) {
            android.widget.TextView text = toast.getView().findViewById(com.calnolor.jttxl.R.id.toastContentTextView);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static int closedPort() {
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock kept with the real one (the screens time their messages by
     * the wall clock), until the condition holds (the mail work runs on its own threads).
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 20 s deadline; on timeout the test fails naming what it waited for.
        long end = System.currentTimeMillis() + 20000;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            // The looper clock moves by the real elapsed time. For example, a 20 ms sleep moves it
            // about 20 ms, so delayed messages and the tap guard fire as they would on a device.
            ShadowLooper.idleMainLooper(now - last, java.util.concurrent.TimeUnit.MILLISECONDS);
            last = now;
            // Boolean.TRUE.equals also treats a null answer as not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
