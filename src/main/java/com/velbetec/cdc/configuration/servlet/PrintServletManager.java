/*
 * Holds the one launcher thread behind the configuration servlet and handles its forms. The
 * constructor stores buffer sizes and factories and then calls initThread. initThread wires a new
 * ProtoConfManager, loads the configuration file under basePath or falls back to defaults, and
 * wraps the manager in a ProtoLauncherThread. It starts that thread only when the configuration's
 * run-server flag is set. The form handlers change the manager's configuration, write it back with
 * storeValues, and collect messages in the errors map under STDERR. renderTemplate loads one of
 * four page templates, chosen by the suffix of the page type, and fills its tokens. launcherThread
 * is static, so every instance and getThread work on one shared thread, which each new instance
 * replaces.
 */
package com.velbetec.cdc.configuration.servlet;

import com.velbetec.cdc.configuration.IUncompressorFactory;
import com.velbetec.cdc.configuration.ProtoStorage;
import com.velbetec.cdc.constants.PropertieConstants;
import com.velbetec.cdc.encryption.ISystemPrimaryKeyManager;
import com.velbetec.cdc.encryption.TPAESEncrypter;
import com.velbetec.cdc.main.IPrinterCallbackFactory;
import com.velbetec.cdc.main.ISecurityManagerFactory;
import com.velbetec.cdc.main.ProtoConfManager;
import com.velbetec.cdc.proto.client.ProtoLauncherThread;
import com.velbetec.cdc.www.util.TemplateEngine;
import com.velbetec.util.pkcs12.PKCS12RSASingleROStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrintServletManager implements ServletConstants, PropertieConstants {

	/**
	 * Static: each construction overwrites it through initThread, and processSaveValues replaces
	 * it when the port changes.
	 */
	private static ProtoLauncherThread launcherThread;

	private ISecurityManagerFactory securityManagerFactory;

	private Log log = LogFactory.getLog(getClass());

	private IPrinterCallbackFactory printerCallbackFactory;

	private ISystemPrimaryKeyManager systemKeyManager;

	private IUncompressorFactory uncompressorFactory;

	private String basePath;

	private int inputBufferSize;

	private int outputBufferSize;

	private boolean fromFileSystem = false;

	/**
	 * Holds at most one entry, under STDERR, into which addError joins all messages.
	 */
	private Map errors = new HashMap();

	public PrintServletManager(String basePath_, int inputBufferSize_, int outputBufferSize_, ISecurityManagerFactory securityManagerFactory_, IPrinterCallbackFactory printerCallbackFactory_,
			ISystemPrimaryKeyManager systemKeyManager_, IUncompressorFactory uncompressorFactory_, boolean fromFileSystem_) {

		this.basePath = basePath_;
		this.inputBufferSize = inputBufferSize_;
		this.outputBufferSize = outputBufferSize_;
		this.securityManagerFactory = securityManagerFactory_;
		this.printerCallbackFactory = printerCallbackFactory_;
		this.systemKeyManager = systemKeyManager_;
		this.uncompressorFactory = uncompressorFactory_;

		this.fromFileSystem = fromFileSystem_;
		// Runs last because initThread reads every field set above.
		initThread();

	}

	// /tries to load a certificate file with password
	public boolean checkBouncyCertificate(byte[] newCert_, char[] password_) {
		boolean result = false;
		ByteArrayInputStream fis = new ByteArrayInputStream(newCert_);
		// Limit is MAXCERTFILESIZE bytes with a strict check: 1000000 bytes passes, 1000001 fails.
		// Any exception from load is reported as a wrong format or password, and the method
		// returns false.
		if (newCert_.length > MAXCERTFILESIZE) {
			addError("certificate file too large");
		} else {
			try {
				PKCS12RSASingleROStore st = new PKCS12RSASingleROStore();
				st.load(fis, password_);
				result = true;
			} catch (Exception e) {
				addError("wrong cerificate format or password incorrect");
			}
		}
		return result;
	}

	// / set an error
	protected void addError(String currerr_) {
		// Joins messages with "<BR/>": "a" then "b" stores "a<BR/>b". A null message with nothing
		// stored stores null, which the next call treats as absent; with stored text it appends
		// "null".
		String errors_ = (String) errors.get(STDERR);
		if (errors.get(STDERR) != null) {
			errors.put(STDERR, new StringBuffer().append(errors_).append("<BR/>").append(currerr_).toString());
		} else {
			errors.put(STDERR, currerr_);
		}
	}

	// / initialize the ProtoLauncherThread object
	public void initThread() {
		// A fresh manager is created on every call, and all setters run before loadConfiguration.
		ProtoConfManager newManager = new ProtoConfManager(inputBufferSize, outputBufferSize);
		log.info("manager initialized?: " + (newManager != null));
		newManager.setCompressor(this.uncompressorFactory);
		newManager.setKeyMan(this.systemKeyManager);
		newManager.setPrinterFactory(this.printerCallbackFactory);
		newManager.setStore(new ProtoStorage(new TPAESEncrypter()));
		newManager.setSecurityFactory(this.securityManagerFactory);
		loadConfiguration(newManager);
		log.info("loading done ... creating thread");
		// On a RuntimeException the trace is printed and logged, and launcherThread keeps its
		// previous value, which the next lines read.
		try {
			launcherThread = new ProtoLauncherThread(newManager);
			log.info("thread created");
		} catch (RuntimeException e) {
			e.printStackTrace();
			log.info(e);
		}
		// autostart the server
		log.info("Thread autostart: " + launcherThread.getManager().getConf().getRunServer());
		// startLauncher is called before Thread.start, in the same order as in processSaveValues.
		if (launcherThread.getManager().getConf().getRunServer()) {

			launcherThread.startLauncher();
			launcherThread.start();
		}
	}

	protected void loadConfiguration(ProtoConfManager manager_) {

		File conffile = null;
		String conffilepath = "";
		log.info("checking conffile: ");

		// With basePath "/app" this gives "/app/" followed by PROPERTIFILE.
		conffilepath = new StringBuffer().append(basePath).append("/").append(PROPERTIFILE).toString();
		log.info(new StringBuffer().append("conffilepath: ").append(basePath).append("/").append(PROPERTIFILE).toString());
		// Set before either branch, so the manager holds the path even when defaults are loaded.
		manager_.setConfFile(conffilepath);
		conffile = new File(conffilepath);

		// A missing file, or any exception while loading, falls back to default values; the
		// exception is logged.
		if (conffile.exists()) {
			try {
				manager_.loadValues();
			} catch (Exception e) {
				log.error(e);
				manager_.loadDefaultValues();
			}
		} else {
			manager_.loadDefaultValues();
		}
	}

	// /method for stopping the launcher thread
	public void stopThread() {
		// Clears the run-server flag that initThread checks for autostart and stores the
		// configuration, then stops the thread and waits for it to end.
		setThreadStartValue(false);
		launcherThread.stopThread();
		try {
			launcherThread.join();
		} catch (InterruptedException e) {
			log.error(e);
		}
	}

	public void setThreadStartValue(boolean startserver_) {
		launcherThread.getManager().getConf().setRunServer(startserver_);
		try {
			launcherThread.getManager().storeValues();
		} catch (IOException e) {
			log.error(e);
		}
	}

	public void processSetAdminPassword(Map post_) {
		String pold_ = (String) post_.get(POLD);
		String pnew_ = (String) post_.get(PNEW);
		String prep_ = (String) post_.get(PREP);

		// Succeeds only if all three fields are present, pnew equals prep, and pold equals the
		// stored password decoded with the platform charset. For example, pnew "b" with prep "c"
		// adds the error.
		if ((pold_ != null) && (pnew_ != null) && (prep_ != null) && prep_.equals(pnew_) && pold_.equals(new String(getThread().getManager().getConf().getAdminPassword()))) {
			getThread().getManager().getConf().setAdminPassword(pnew_.getBytes());
			try {
				getThread().getManager().storeValues();
			} catch (IOException e_) {
				addError(e_.toString());
				log.error(e_);
			}
		} else {
			addError("old password or repitition wrong");

		}
	}

	public void processSaveValues(Map post_) {
		// The check's message is added first, yet the values are still compared and stored
		// whatever it reports.
		addError(launcherThread.getManager().getConf().checkValuesForErrors(post_));
		log.info("processing saveValues");
		if (launcherThread.getManager().getConf().compareAndActualizeValues(post_)) {
			try {
				this.launcherThread.getManager().storeValues();
			} catch (Exception e_) {
				log.error(e_, e_);
			}
		}

		// A port change restarts the launcher: the same manager is kept, the old thread is stopped
		// and joined, and a new thread is started on that manager.
		if (this.launcherThread.portChanged()) {
			ProtoConfManager tempman = this.launcherThread.getManager();
			launcherThread.stopThread();
			try {
				this.launcherThread.join();
			} catch (InterruptedException e_) {
				log.error(e_, e_);
			}
			this.launcherThread = new ProtoLauncherThread(tempman);
			launcherThread.startLauncher();
			launcherThread.start();
		}

	}

	/**
	 * Unlike stopThread, it leaves the run-server flag unchanged, and on interruption it returns
	 * without logging.
	 */
	public void stopAll() {
		this.launcherThread.stopThread();
		try {
			launcherThread.join();
		} catch (InterruptedException e_) {
			return;
		}

	}

	public static ProtoLauncherThread getThread() {
		return launcherThread;
	}

	/**
	 * @param pagetype_
	 * @param tokens
	 * @return String with opened template or an empty string
	 */
	protected String renderTemplate(String pagetype_, Map tokens) {
		TemplateEngine templateEngine = new TemplateEngine();
		String template = "";
		String jarId = "";

		// Suffixes are tested in order, so "x/CONFIG" selects config.html. Any other suffix leaves
		// both names empty.
		if (pagetype_.endsWith("/ENCRYPTION")) {
			// The file path puts basePath and "/" before the template directory; jarId is the same
			// name without basePath, used as a classpath resource.
			template = new StringBuffer().append(basePath).append("/").append(JARTEMPLATEPRAE).append(STANDARENCRYPTION).toString();
			jarId = new StringBuffer().append(JARTEMPLATEPRAE).append(STANDARENCRYPTION).toString();
		}

		else if (pagetype_.endsWith("/ADVANCED")) {
			template = new StringBuffer().append(basePath).append("/").append(JARTEMPLATEPRAE).append(STANDARDADVANCED).toString();
			jarId = new StringBuffer().append(JARTEMPLATEPRAE).append(STANDARDADVANCED).toString();
		}

		else if (pagetype_.endsWith("/PASSWORD")) {
			template = new StringBuffer().append(basePath).append("/").append(JARTEMPLATEPRAE).append(STANDARDPASSOWRD).toString();
			jarId = new StringBuffer().append(JARTEMPLATEPRAE).append(STANDARDPASSOWRD).toString();
		}

		else if (pagetype_.endsWith("/CONFIG")) {
			template = new StringBuffer().append(basePath).append("/").append(JARTEMPLATEPRAE).append(STANDARDCONFIG).toString();
			jarId = new StringBuffer().append(JARTEMPLATEPRAE).append(STANDARDCONFIG).toString();
		}

		String result = "";
		String input = "";

		try {
			if (fromFileSystem) {
				input = templateEngine.readFileAsString(template);
			} else {
				input = templateEngine.readResourceAsString(jarId);
			}
			result = templateEngine.transformTemplate(input, tokens);

			result = templateEngine.clearTemplate(result);

		} catch (IOException e) {
			log.error(e);
		}

		return result;
	}

	// always returns an empty string
	public String getLinkTemplate(String linkstring_) {
		String result = "";

		return result;

	}

	/**
	 * Returns the live map, so clearErrors and addError change what callers already hold;
	 * setErrors swaps in another map.
	 */
	public Map getErrors() {
		return errors;
	}

	public void setErrors(Map errors) {
		this.errors = errors;
	}

	public void clearErrors() {
		errors.clear();
	}

}
