/*
 * Serves a password-protected web console for configuring and starting or stopping a listener
 * thread, held in the static ProtoLauncherThread shared by all instances. A GET renders either a
 * login page or a settings page from templates. The page draws on the launcher's configuration, on
 * status and host entries (host data comes from RicohPrinterDataManager) and on the session's
 * pending messages. A POST first checks the request size and the login, then runs at most one
 * command and always falls through to the same GET rendering. Starting and stopping are serialized
 * on the static lock, and the static idle flag marks a start or stop in progress. init must run
 * before any request, since it creates printerData and the first launcher.
 */
package com.velbetec.ricoh.servlet;

import com.velbetec.cdc.configuration.DefaultUncompressorFactory;
import com.velbetec.cdc.configuration.ProtoStorage;
import com.velbetec.cdc.configuration.servlet.ServletConstants;
import com.velbetec.cdc.constants.IErrorMessages;
import com.velbetec.cdc.constants.PropertieConstants;
import com.velbetec.cdc.encryption.TPAESEncrypter;
import com.velbetec.cdc.main.IPrinterCallbackFactory;
import com.velbetec.cdc.main.ISecurityManagerFactory;
import com.velbetec.cdc.main.ProtoConfManager;
import com.velbetec.cdc.proto.client.ProtoLauncherThread;
import com.velbetec.cdc.www.util.TemplateEngine;
import com.velbetec.ricoh.RicohSystemPrimaryKeyManager;
import com.velbetec.ricoh.SockThread;
import com.velbetec.ricoh.snmpdata.RicohPrinterDataManager;
import com.velbetec.ricoh.util.HTMLEncodedHashMap;
import com.velbetec.ricoh.util.RICOHPrinterCallbackFactory;
import com.velbetec.ricoh.util.TPRICOHSecurityCallbackFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The implemented constant interfaces let names such as ERR_SERVERBUISY, PAGETYPE_TOKEN and
 * PROPERTIFILE be used unqualified throughout the class.
 */
public class RICOHConfigurationServlet extends HttpServlet
        implements ServletConstants, IErrorMessages, PropertieConstants, Servlet {

    /**
     * Shared by every instance and replaced whenever a fresh start is needed; request handlers
     * read it without taking the lock.
     */
    private static ProtoLauncherThread launcher;

    /**
     * Guards the replacement of launcher and the idle flag's toggling in initThread and
     * stopServerThread.
     */
    private static Object lock = new Object();

    private Log log = LogFactory.getLog(this.getClass());

    /**
     * Directory holding the properties file and the upload temp files; a null value is resolved to
     * the context's real path in init.
     */
    private String confDir = null;

    // set here too: an instance started beside a running listener creates no ProtoConfManager
    private ISecurityManagerFactory securityFactory = new TPRICOHSecurityCallbackFactory();

    /**
     * Set in both constructors and handed to every ProtoConfManager built by createConfManager.
     */
    private IPrinterCallbackFactory printerFactory;

    // the values (messages) for the next page of the session whose request this thread serves,
    // bound in service; outside a request a map of the thread's own
    private ThreadLocal pageValues = new ThreadLocal() {
        protected Object initialValue() {
            return new HashMap();
        }
    };

    /**
     * Created in init; its model doubles as the default printer name and the standard driver, and
     * its IP and hostname fill the host entries.
     */
    private RicohPrinterDataManager printerData;

    /**
     * The four path tokens below are searched for in the request URI by isCommandRequest and
     * handleDebugRequest.
     */
    private static String commandPath = "COMMAND";

    private static String debugOnPath = "DEBUGON";

    private static String debugOffPath = "DEBUGOFF";

    private static String debugPortPath = "DEBUGPORT";

    private static String pathSeparator = "/";

    /**
     * The streams in place before the first enableDebug, captured once so disableDebug can put
     * them back.
     */
    private PrintStream savedOut = null;

    private PrintStream savedErr = null;

    /**
     * Port for the debug SockThread; a DEBUGPORT token in a command URI changes it.
     */
    private int debugPort = 9989;

    /**
     * Set false only while a thread holds lock inside initThread or stopServerThread; callers test
     * it first so they can report ERR_SERVERBUISY rather than block.
     */
    private static boolean idle = true;

    public RICOHConfigurationServlet(String _confDir) {
        this.confDir = _confDir;
        printerFactory = new RICOHPrinterCallbackFactory();
    }

    /**
     * Leaves confDir null so init falls back to the context's real path.
     */
    public RICOHConfigurationServlet() {
        this.confDir = null;
        printerFactory = new RICOHPrinterCallbackFactory();
    }

    /**
     * Order matters: printerData must exist before initThread, because createConfManager and
     * loadConfiguration read printerData.getModel().
     */
    @Override
    public void init() throws ServletException {
        log.info("starting servelet");
        super.init();
        printerData = new RicohPrinterDataManager();
        printerData.init();

        if (this.confDir == null) {
            this.confDir = this.getServletContext().getRealPath(".");
        }
        initThread();
    }

    /**
     * Makes sure a launcher exists, and starts a new one when the stored run-server flag is true
     * and the current thread is not alive. A start that startLauncher refuses is stopped, joined
     * and reported as ERR_SERVERPORTOCCUPIED.
     */
    public void initThread() {

        // Checked outside the lock, so a concurrent start or stop is reported instead of waited
        // on.
        if (!idle) {
            this.addError(ERR_SERVERBUISY);
            return;
        }

        synchronized (lock) {
            idle = false;
            // The first call builds a launcher just so its loaded configuration can be asked for
            // the run-server flag.
            if (launcher == null) {
                launcher = new ProtoLauncherThread(createConfManager());
            }

            try {
                log.info("ThreadStartSettings"
                        + " - start Thread? :"
                        + launcher.getManager().getConf()
                                .getRunServer());
                if (launcher.isAlive()) {
                    // The return skips the reset at the end of the block, so idle has to be
                    // restored here.
                    idle = true;
                    return;
                }
                if (launcher.getManager().getConf().getRunServer()) {

                    try {
                        // A fresh manager rereads the configuration file; if construction throws,
                        // the previous launcher is kept and the start below is tried on it.
                        launcher = new ProtoLauncherThread(
                                createConfManager());
                    } catch (RuntimeException re) {
                        re.printStackTrace();
                        log.info(re);
                    }

                    if (launcher.startLauncher()) {
                        log.info("starting thread");
                        launcher.start();
                        log.info("thread successful started");
                    } else {
                        launcher.stopThread();
                        if (launcher.isAlive()) {
                            // Joining waits for the refused thread to finish before the error is
                            // reported.
                            launcher.join();
                        }
                        log.info("thread could not be started");
                        this.addError(ERR_SERVERPORTOCCUPIED);
                    }
                }
            } catch (Exception e) {
                // Covers the InterruptedException from join among others; idle is still reset on
                // the next line.
                e.printStackTrace();
            }
            idle = true;
        }
    }

    /**
     * Wires the compressor, key manager, printer factory, AES-encrypted store and security factory
     * into a new manager. It also replaces the securityFactory field, so isRequestSizeAllowed and
     * checkBouncyCertificate consult the same instance the manager uses.
     */
    private ProtoConfManager createConfManager() {

        ProtoConfManager conf = new ProtoConfManager(24000, 24000);
        securityFactory = new TPRICOHSecurityCallbackFactory();
        conf.setCompressor(new DefaultUncompressorFactory());
        conf.setKeyMan(new RicohSystemPrimaryKeyManager());
        conf.setPrinterFactory(printerFactory);
        conf.setStore(new ProtoStorage(new TPAESEncrypter()));
        conf.setSecurityFactory(securityFactory);

        // Runs before the driver is set, so the standard printer driver always ends up as the
        // detected model, whatever the file holds.
        loadConfiguration(conf);

        conf.getConf().setStandardPrinterDriver(printerData.getModel());
        return conf;
    }

    /**
     * Points the manager at the properties file in confDir and loads it, or loads defaults when
     * the file is absent. A failed load is only logged. Afterwards a null or empty printer name
     * becomes the detected model, and a null or empty printer class becomes "".
     */
    protected void loadConfiguration(ProtoConfManager conf) {
        log.info("checking conffile: ");
        // With confDir "/srv/app" this gives "/srv/app/" followed by PROPERTIFILE.
        String confFile = confDir + "/" + PROPERTIFILE;
        conf.setConfFile(confFile);
        if (new File(confFile).exists()) {
            try {
                conf.loadValues();
            } catch (Exception e) {
                log.error(e);
            }
        } else {
            conf.loadDefaultValues();
        }
        if (conf.getConf().getStandardPrinterName() == null || conf.getConf().getStandardPrinterName()
                .length() < 1) {
            conf.getConf().setStandardPrinterName(printerData.getModel());
        }

        if (conf.getConf().getStandardPrinterClass() == null || conf.getConf().getStandardPrinterClass()
                .length() < 1) {
            conf.getConf().setStandardPrinterClass("");
        }

    }

    /**
     * Binding succeeds only when nothing else holds the port; the socket is closed at once. Any
     * IOException, including a refused permission, counts as occupied.
     */
    private static boolean isPortFree(int port) {

        try {
            ServerSocket socket = new ServerSocket(port);
            socket.close();
            socket = null;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Binding the session's map before dispatch means every addError during doGet or doPost writes
     * into that session's messages.
     */
    @Override
    protected void service(HttpServletRequest _request,
                           HttpServletResponse _response) throws ServletException, IOException {
        // kept in the session, so a message set before a redirect shows on that user's next page
        HttpSession session = _request.getSession();
        if (session.getAttribute("pageValues") == null) {
            session.setAttribute("pageValues", new HashMap());
        }
        this.pageValues.set(session.getAttribute("pageValues"));
        super.service(_request, _response);
    }

    /**
     * Runs debug commands first, then redirects unknown page URLs to GENERAL, and otherwise
     * renders the login or settings page.
     */
    @Override
    protected void doGet(HttpServletRequest _request,
                         HttpServletResponse _response) throws IOException {
        // isLoggedIn may itself log the user in from a password parameter in this request.
        if (isCommandRequest(_request) && isLoggedIn(_request)) {
            handleDebugRequest(_request);
        }

        if (!isValidUrl(_request)) {
            log.info("url not valid! redirecting");
            String protocol = _request.getScheme();
            String server = _request.getServerName();
            int port = _request.getServerPort();
            String contextPath = _request.getContextPath();
            String servletPath = _request.getServletPath();
            String basehref = protocol + "://" + server + ":" + port + contextPath
                    + servletPath;
            _response.sendRedirect(basehref + "/GENERAL");
            return;
        } else {
            _response.setContentType("text/html");
            PrintWriter p = null;
            p = new PrintWriter(_response.getOutputStream());

            TemplateEngine temp = new TemplateEngine();
            String filename = "";
            String template = "";
            String keytemplate = "";
            Map values = new HashMap();

            // A visitor who is not logged in gets the login template with host values and messages
            // only, without configuration or status entries.
            if (!isLoggedIn(_request)) {
                filename = STANDARDLOGIN;
                template = JARTEMPLATEPRAE + filename;
            } else {
                filename = STANDARDVIEW;
                template = JARTEMPLATEPRAE + filename;
                // Configuration values from the launcher's template map come first, and the status
                // entries override any equal keys.
                values = new HTMLEncodedHashMap(launcher.getManager()
                        .getConf().getTemplateMap());
                values.putAll(buildStatusValues());
            }
            values.putAll(buildHostValues());
            // The inner page is rendered with the values gathered so far and placed into the outer
            // template as CONTENTPOINT; messages are added only afterwards, so they reach only the
            // outer template.
            values.put("CONTENTPOINT", renderPage(_request, values));

            // Session messages, including errors added by buildStatusValues just above, override
            // equally named keys.
            values.putAll((Map) this.pageValues.get());
            keytemplate = temp.readResourceAsString(template);

            keytemplate = temp.transformTemplate(keytemplate, values);
            keytemplate = temp.clearTemplate(keytemplate);
            p.write(keytemplate);

            p.flush();
            p.close();
            ((Map) this.pageValues.get()).clear();
        }
    }

    /**
     * A command runs only when the body is small enough and the user is logged in. Either way the
     * response is the rendered page from doGet, not a redirect.
     */
    @Override
    protected void doPost(HttpServletRequest _request,
                          HttpServletResponse _response) throws IOException {

        if (isRequestSizeAllowed(_request)) {

            if (isLoggedIn(_request)) {
                dispatchCommand(_request, _response);
            }
        }

        doGet(_request, _response);
    }

    /**
     * Runs at most one command per request, testing the multipart upload first and then the
     * non-empty parameters in the order shown. A request carrying both SAVEVALUES and LOGOUT
     * therefore only saves. A PAGETYPE_TOKEN other than PAGETYPE_PRINT (compared ignoring case)
     * runs nothing.
     */
    protected void dispatchCommand(HttpServletRequest _request,
                                   HttpServletResponse _response) {
        String pagetype = _request.getParameter(PAGETYPE_TOKEN);

        if (pagetype == null || pagetype.equalsIgnoreCase(PAGETYPE_PRINT)) {
            if (isMultipartContent(_request)) {
                handleUpload(_request);
            } else if (_request.getParameter(SAVEVALUES) != null
                    && _request.getParameter(SAVEVALUES).length() > 0) {
                saveConfiguration(_request, _response);
            } else if (_request.getParameter(SETADMPASS) != null
                    && _request.getParameter(SETADMPASS).length() > 0) {
                changeAdminPassword(_request);
            } else if (_request.getParameter(LOGOUT) != null
                    && _request.getParameter(LOGOUT).length() > 0) {
                logout(_request);
            } else if (_request.getParameter(SERVERSTART) != null
                    && _request.getParameter(SERVERSTART).length() > 0) {
                startServerThread();
            } else if (_request.getParameter(SERVERSTOP) != null
                    && _request.getParameter(SERVERSTOP).length() > 0) {
                stopThread();
            } else {
                log.info("no command found");
            }
        }
    }

    /**
     * Stores the run flag as false before the busy check, so even a refused stop keeps a later
     * initThread from restarting the listener.
     */
    protected void stopThread() {
        setThreadStartValue(false);
        if (!idle) {
            this.addError(ERR_SERVERBUISY);
            return;
        }
        stopServerThread();
    }

    /**
     * Blocks until the listener thread has ended; when no launcher is alive it only toggles idle.
     */
    protected void stopServerThread() {
        synchronized (lock) {
            idle = false;
            if (launcher != null && launcher.isAlive()) {
                log.info("stopping thread");
                launcher.stopThread();
                try {
                    launcher.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            idle = true;
        }
    }

    /**
     * The persisted true flag is what initThread reads to decide that it should start a thread.
     */
    protected void startServerThread() {
        this.setThreadStartValue(true);
        if (!launcher.isAlive()) {
            this.initThread();
        }
    }

    /**
     * Writes the configuration only when the flag actually changes.
     */
    protected void setThreadStartValue(boolean b) {
        if (launcher.getManager().getConf().getRunServer() != b) {
            launcher.getManager().getConf().setRunServer(b);
            try {
                launcher.getManager().storeValues();
            } catch (IOException e) {
                log.error(e);
            }
        }
    }

    /**
     * True only for a POST whose Content-Type header, lowercased, begins with MULTIPART.
     */
    protected boolean isMultipartContent(HttpServletRequest _request) {
        if (!"post".equals(_request.getMethod().toLowerCase())) {
            return false;
        }
        String contentType = _request.getContentType();
        if (contentType == null) {
            return false;
        }
        if (contentType.toLowerCase().startsWith(MULTIPART)) {
            return true;
        }
        return false;
    }

    /**
     * Validation errors are reported, but compareAndActualizeValues still runs, and the
     * configuration is stored only when it returns true. A changed port then restarts the
     * listener.
     */
    protected void saveConfiguration(HttpServletRequest _request,
                                     HttpServletResponse _response) {

        Map parameters = collectParameters(_request);

        this.addError(
                launcher.getManager().getConf().checkValuesForErrors(parameters));
        if (launcher.getManager().getConf().compareAndActualizeValues(parameters)) {

            try {
                launcher.getManager().storeValues();
            } catch (Exception ie) {
                log.error(ie, ie);
            }
        }

        if (launcher.portChanged()) {
            // The lock is reentrant, so the nested synchronized blocks in stopServerThread and
            // initThread proceed. idle is back to true when initThread checks it.
            synchronized (lock) {
                stopServerThread();
                initThread();

            }
        }

    }

    /**
     * For a parameter sent several times, getParameter keeps only its first value.
     */
    protected Map collectParameters(HttpServletRequest _request) {
        Map parameters = new HashMap();
        Enumeration parameternames = _request.getParameterNames();
        while (parameternames.hasMoreElements()) {
            String string = (String) parameternames.nextElement();
            parameters.put(string, _request.getParameter(string));
        }
        return parameters;
    }

    /**
     * The button offers stop while the thread is alive and start when the configured port is free.
     * Otherwise it carries "StatusCheck" and adds ERR_SERVERPORTOCCUPIED. The state text and image
     * follow the same alive check.
     */
    protected Map buildStatusValues() {
        Map map = new HashMap();
        if (launcher.isAlive()) {
            map.put("StartStopButton", SERVERSTOPBUTTON);
            map.put("StartStop", SERVERSTOP);
        } else {

            if (isPortFree(launcher.getManager().getConf().getServerPort())) {

                map.put("StartStopButton", SERVERSTARTBUTTON);
                map.put("StartStop", SERVERSTART);
            } else {
                this.addError(ERR_SERVERPORTOCCUPIED);
                map.put("StartStopButton", SERVERSTARTBUTTON);
                map.put("StartStop", "StatusCheck");
            }
        }

        if (launcher.isAlive()) {
            map.put(SERVERSTATEALT, SERVERSTATUSRUNNING);
        } else {
            map.put(SERVERSTATEALT, SERVERSTATUSSTOPPED);
        }

        if (launcher.isAlive()) {
            map.put(SERVERSTATEIMGPATH,
                    "../" + SERVERRUNNING);
        } else {
            map.put(SERVERSTATEIMGPATH,
                    "../" + SERVERSTOPPED);
        }
        return map;
    }

    /**
     * Values shown on every page, logged in or not.
     */
    protected Map buildHostValues() {
        Map map = new HashMap();

        map.put(LOGO, "../" + PRINTLOGOFILE);
        map.put(HOSTIPADRESS, printerData.getIp());
        map.put(HOSTMACHINENAME, printerData.getModel());
        map.put(HOSTNETWORKNAME, printerData.getHostname());
        return map;
    }

    /**
     * Items over 10000 bytes are buffered as temporary files in confDir; a parse failure is only
     * logged before the items are passed on.
     */
    protected void handleUpload(HttpServletRequest _request) {

        DefaultFileItemFactory factory = new DefaultFileItemFactory();
        factory.setRepository(new File(this.confDir));
        factory.setSizeThreshold(10000);
        FileUpload upload = new FileUpload(factory);

        List items = null;
        try {
            items = upload.parseRequest(_request);
        } catch (FileUploadException e) {
            log.error(e);
        }

        importCertificate(items);
    }

    /**
     * Scans every item, ignoring case in field names. The last certificate file and the last store
     * password seen win, and the password is trimmed. A missing password becomes DEFAULTSTOREPASS.
     * The store is handed to the manager only when checkBouncyCertificate accepts it, and the
     * return value tells whether it was.
     */
    protected boolean importCertificate(List _items) {
        FileItem nextfile = null;
        String securestring = null;
        Iterator it = _items.iterator();
        while (it.hasNext()) {
            FileItem item = (FileItem) it.next();
            if (item.isFormField()) {
                if (item.getFieldName().equalsIgnoreCase(FIELDSTOREPASS)) {
                    securestring = item.getString().trim();
                }
            } else {
                if (item.getFieldName().equalsIgnoreCase(FIELDCERTIFICATE)) {
                    nextfile = item;
                }
            }
        }
        if (nextfile == null) {
            log.info("no file found");
            return false;
        }
        if (securestring == null) {
            securestring = DEFAULTSTOREPASS;
        }

        // With confDir "/data" and an upload named "C:\certs\key.p12", the target is
        // "/data//key.p12".
        String filename = confDir + "/" + "/"
                + extractFileName(nextfile.getName());
        log.info("trying to store in: " + filename + " " + nextfile.get().length
                + " bytes");

        if (checkBouncyCertificate(nextfile.get(), securestring.toCharArray())) {
            launcher.getManager().setNewCertificate(nextfile.get(), securestring,
                    filename);
            return true;
        }
        return false;
    }

    /**
     * Strips client-side directories for either separator: "C:\certs\key.p12" and "a/b/key.p12"
     * both give "key.p12". A separator at index 0 is not stripped, so "/key.p12" stays as it is.
     */
    protected String extractFileName(String _p) {
        String tmp = _p;
        if (tmp.lastIndexOf("\\") > 0) {
            tmp = tmp.substring(tmp.lastIndexOf("\\") + 1, tmp.length());
        }
        if (tmp.lastIndexOf("/") > 0) {
            tmp = tmp.substring(tmp.lastIndexOf("/") + 1, tmp.length());
        }
        return tmp;
    }

    /**
     * A session counts as logged in when it is not new and its marker equals LOGINPASSPHRASE,
     * ignoring case. Otherwise the password parameter of this request is tried, which can log the
     * user in on the spot.
     */
    protected boolean isLoggedIn(HttpServletRequest _request) {
        boolean check = false;
        HttpSession session = _request.getSession();
        if (session == null) {
            return false;
        }
        if (session.isNew() || session.getAttribute(LOGINPASSPRAE) == null) {
            check = false;
        } else if (session.getAttribute(LOGINPASSPRAE) != null
                && ((String) session.getAttribute(LOGINPASSPRAE))
                .equalsIgnoreCase(LOGINPASSPHRASE)) {
            check = true;
        }
        if (!check) {
            check = checkLoginPassword(_request);
        }
        return check;
    }

    /**
     * Only the four page suffixes are accepted; anything else gets redirected to GENERAL by doGet.
     */
    protected boolean isValidUrl(HttpServletRequest _request) {
        String uri = _request.getRequestURI();
        if (uri.endsWith("/TP/servlet/ENCRYPTION")) {
            return true;
        }
        if (uri.endsWith("/TP/servlet/ADVANCED")) {
            return true;
        }
        if (uri.endsWith("/TP/servlet/PASSWORD")) {
            return true;
        }
        if (uri.endsWith("/TP/servlet/GENERAL")) {
            return true;
        }
        return false;
    }

    /**
     * Compares the parameter with the admin password bytes, decoded with the platform charset. A
     * match marks the session and sets its inactivity timeout to 1000 seconds. A wrong password
     * adds ERR_INCORRECTPASSWORD, while an absent one fails silently.
     */
    protected boolean checkLoginPassword(HttpServletRequest _request) {
        String pass = _request.getParameter(LOGINPASSPRAE);
        HttpSession session = _request.getSession();
        if (session == null) {
            return false;
        }
        if (pass == null) {
            return false;
        }
        if (pass.equals(new String(
                launcher.getManager().getConf().getAdminPassword()))) {
            session.setAttribute(LOGINPASSPRAE, LOGINPASSPHRASE);
            session.setMaxInactiveInterval(1000);
            return true;
        } else {
            this.addError(ERR_INCORRECTPASSWORD);
        }
        return false;
    }

    /**
     * Joins messages with "<BR/>": with STDERR at "A", adding "B" gives "A<BR/>B". A message
     * already contained as a substring is skipped, so adding "A" to "AB" changes nothing.
     */
    protected void addError(String _error) {
        log.info("adding error: " + _error);
        Map values = (Map) this.pageValues.get();
        if (values.get(STDERR) != null
                && ((String) values.get(STDERR)).length() > 0) {
            String old = (String) values.get(STDERR);
            if (old.indexOf(_error) > -1) {
                log.info("error already present");
            } else {
                values.put(STDERR, old + "<BR/>" + _error);
            }
        } else {
            values.put(STDERR, _error);
        }
    }

    /**
     * The password changes only when all three fields are present, the new password equals its
     * repetition and the old one matches. Otherwise each detectable mismatch is reported; with a
     * field missing, no message may be added.
     */
    protected void changeAdminPassword(HttpServletRequest _request) {
        String oldPassword = _request.getParameter(POLD);
        String newpassword = _request.getParameter(PNEW);
        String reppassword = _request.getParameter(PREP);
        if (oldPassword != null && newpassword != null && reppassword != null
                && reppassword.equals(newpassword) && oldPassword.equals(
                new String(launcher.getManager().getConf().getAdminPassword()))) {
            launcher.getManager().getConf()
                    .setAdminPassword(newpassword.getBytes());
            try {
                launcher.getManager().storeValues();
            } catch (IOException e) {
                this.addError(e.toString());
                log.error(e);
            }
        } else {

            if (oldPassword != null && !oldPassword.equals(new String(
                    launcher.getManager().getConf().getAdminPassword()))) {
                this.addError(ERR_CURRENTPASSWORDWRONG);
            }

            if (newpassword != null && reppassword != null && !newpassword
                    .equals(reppassword)) {
                this.addError(ERR_INCORRECTPWREPITITION);
            }
        }
    }

    /**
     * An unknown length of -1 passes the comparison. A rejected body is skipped and then read to
     * its end before ERR_CERTIFICATEFILESIZE is reported.
     */
    private boolean isRequestSizeAllowed(HttpServletRequest _request) {
        if (_request.getContentLength() < this.securityFactory
                .getMaxLength()) {
            return true;
        } else {

            // drain the oversized request body
            byte[] bytes = new byte[50000];
            try {
                InputStream in = _request.getInputStream();
                in.skip(_request.getContentLength());
                while (in.read(bytes) > -1) {

                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }

            log.info("File too large");
            this.addError(ERR_CERTIFICATEFILESIZE);
            return false;
        }
    }

    /**
     * Stops the listener without persisting the run flag, unlike stopThread.
     */
    public void stopAll() {
        stopServerThread();
    }

    protected void logout(HttpServletRequest _request) {
        _request.getSession().removeAttribute(LOGINPASSPRAE);
        log.info("logged out");
    }

    /**
     * Only CERTIFICATE_TOOLARGE and CERTIFICATE_IOEX reject the store, each with its own message;
     * any other result code counts as accepted.
     */
    public boolean checkBouncyCertificate(byte[] pstore, char[] pass) {
        boolean passed = false;

        ByteArrayInputStream s = new ByteArrayInputStream(pstore);
        switch (this.securityFactory.checkCertificateStore(s, pass)) {
            case ISecurityManagerFactory.CERTIFICATE_TOOLARGE: {
                this.addError(ERR_CERTIFICATEFILESIZE);
                break;
            }
            case ISecurityManagerFactory.CERTIFICATE_IOEX: {
                this.addError(ERR_CERTIFICATEKEYORFILE);
                break;
            }
            default: {
                passed = true;
            }
        }

        return passed;
    }

    /**
     * Chooses the inner template from the same four suffixes as isValidUrl. On an IOException the
     * error is logged and the string reached so far is returned: "" if reading failed, the
     * untransformed text if a later step failed.
     */
    protected String renderPage(HttpServletRequest _request, Map _values) {

        String template = "";
        String uri = _request.getRequestURI();
        if (uri.endsWith("/TP/servlet/ENCRYPTION")) {
            template = JARTEMPLATEPRAE + STANDARENCRYPTION;
        } else if (uri.endsWith("/TP/servlet/ADVANCED")) {
            template = JARTEMPLATEPRAE + STANDARDADVANCED;
        } else if (uri.endsWith("/TP/servlet/PASSWORD")) {
            template = JARTEMPLATEPRAE + STANDARDPASSOWRD;
        } else if (uri.endsWith("/TP/servlet/GENERAL")) {
            template = JARTEMPLATEPRAE + STANDARDCONFIG;
        }
        TemplateEngine temp = new TemplateEngine();
        String keytemplate = "";
        try {
            keytemplate = temp.readResourceAsString(template);
            keytemplate = temp.transformTemplate(keytemplate, _values);
            keytemplate = temp.clearTemplate(keytemplate);
        } catch (IOException e) {
            log.error(e);
        }
        return keytemplate;
    }

    /**
     * The token may appear anywhere after the URI's first character.
     */
    private boolean isCommandRequest(HttpServletRequest _request) {
        if (_request.getRequestURI().indexOf(commandPath) > 0) {
            return true;
        }

        return false;
    }

    /**
     * For ".../COMMAND/DEBUGPORT4000/DEBUGON", sub becomes "4000/DEBUGON", then "4000", so
     * debugPort becomes 4000 and debugging is then enabled. An unparsable number keeps the local
     * 9989, which is still applied and reported. DEBUGON is tested before DEBUGOFF, so a URI
     * holding both enables debugging.
     */
    private void handleDebugRequest(HttpServletRequest _request) {

        String uri = _request.getRequestURI();
        int port = 9989;

        if (uri.indexOf(debugPortPath) > 0) {
            String sub = uri.substring(
                    uri.indexOf(debugPortPath) + debugPortPath.length());
            if (sub.indexOf(pathSeparator) > 0) {
                sub = sub.substring(0, sub.indexOf(pathSeparator));
            }
            try {
                port = Integer.parseInt(sub);
            } catch (NumberFormatException e) {
                log.error(e);
            }

            if (port > 0) {
                this.debugPort = port;
                addError(EDB_DEBUGPORTSET1 + port + EDB_DEBUGPORTSET2);
            }
        }

        if (uri.indexOf(debugOnPath) > 0) {
            enableDebug();
        } else if (uri.indexOf(debugOffPath) > 0) {
            disableDebug();
        }
    }

    /**
     * Saves the original streams only once, so repeated calls never capture a replaced stream. It
     * then starts a SockThread on debugPort and reports SockThread.ERROR if set, otherwise
     * EDB_DEBUGENABLED.
     */
    private void enableDebug() {
        if (this.savedErr == null) {
            this.savedErr = System.err;
        }
        if (this.savedOut == null) {
            this.savedOut = System.out;
        }
        SockThread thread = new SockThread(this.debugPort);
        thread.start();

        if (SockThread.ERROR == null) {
            addError(EDB_DEBUGENABLED);
        } else {
            addError(SockThread.ERROR);
        }
    }

    /**
     * Puts back each stream saved by enableDebug and always reports EDB_DEBUGDISABLED.
     */
    private void disableDebug() {
        PrintStream current = null;
        PrintStream currentout = null;
        if (this.savedErr != null) {
            current = System.err;
            System.setErr(this.savedErr);
        }
        if (this.savedOut != null) {
            currentout = System.out;
            System.setOut(this.savedOut);
        }
        // only the console's streams are closed; before a connection they are still the saved ones
        if (current != null && currentout != null && current != this.savedErr) {
            try {
                current.close();
                currentout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addError(EDB_DEBUGDISABLED);
    }
}
