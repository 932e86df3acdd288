/*
 * Saves a TPJProtoServerConf as an encrypted Properties blob and rebuilds one from such a blob. To
 * save, the configuration becomes Properties, those are stored into memory and encrypted, and the
 * result is written in one call; loading reverses each step. Both directions use the key names in
 * PropertieConstants, including a delimited list of printer ids whose per-printer keys are a
 * prefix plus the id. The encrypter passed to the constructor is the only shared state.
 */
package com.velbetec.cdc.configuration;

import com.velbetec.cdc.constants.PropertieConstants;
import com.velbetec.cdc.encryption.ITPEncrypter;
import com.velbetec.client.protocol.JNamedPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ProtoStorage stores and loads an encrypted configuration
 * in the Properties format
 */
public class ProtoStorage {
	
	private ITPEncrypter encrypter = null;
	private Log log = LogFactory.getLog(this.getClass());
	/**
	 * creates a ProtoStorage using the given encrypter
	 */
	public ProtoStorage(ITPEncrypter encrypter) {
		this.encrypter = encrypter;
	}

	/**
	 *  reads the encrypted configuration from the stream, decrypts it
	 *  with the given key and sets the values as in the stream
	 */
	public TPJProtoServerConf loadConfig(InputStream stream, byte[] key) throws java.io.IOException {

		log.info("creating new configuration");
		TPJProtoServerConf conf = new TPJProtoServerConf();
		
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		log.info("reading inputStream....");
		// Copies one byte at a time while available() is positive, so decryptMessage receives the
		// collected blob as a single array.
		while(stream.available()>0) {
			bos.write(stream.read());
		}
		log.info("reading done");
		byte[] encr = bos.toByteArray();

		byte[] dec = encrypter.decryptMessage(encr, key);
		log.info("decrypted");
		Properties prop = new Properties();
		log.info("trying to load properties");
		prop.load(new ByteArrayInputStream(dec));
		log.info("properties loaded");
		conf = applyProperties(prop, conf);
		log.info("properties asigned");
		return conf;
		
	}

	/**
	 * Returns the constructor defaults only, such as server port 4000, follow-me port 4004, print
	 * timeout 3, client type 139 and no printers.
	 */
	public TPJProtoServerConf loadDefaultConfig() {


		log.info("loading default configuration");
		return new TPJProtoServerConf();

	}

	private TPJProtoServerConf applyProperties(Properties prop, TPJProtoServerConf conf) {
		// Each numeric key must be present and hold a decimal int; a missing key yields null, and
		// parseInt then throws NumberFormatException out of loadConfig.
		int bandwidth = Integer.parseInt(prop.getProperty(PropertieConstants.BANDWIDH));
		int clienttype = Integer.parseInt(prop.getProperty(PropertieConstants.CLIENTTYPE));
		int pksize = Integer.parseInt(prop.getProperty(PropertieConstants.PKSIZE));
		int printtimeout = Integer.parseInt(prop.getProperty(PropertieConstants.TIMEOUTFORPRINT));
		String adminpass = prop.getProperty(PropertieConstants.ADMINPASSWORD);
		String storepass = prop.getProperty(PropertieConstants.STOREPASSWORD);
		String certfile = prop.getProperty(PropertieConstants.CLIENTCERTIFICATEFILE);
		String serverport = prop.getProperty(PropertieConstants.SERVERPORT);
		
		String runServerstr = prop.getProperty(PropertieConstants.SERVERRUNSTAT);
		log.info("Serverrun: "+runServerstr); 
		
		String followMe_ConfigurationPort = prop.getProperty(PropertieConstants.FOLLOWMEPORT);
		conf.setCertFile(certfile);
		conf.setBandwidth(bandwidth);
		conf.setClientType(clienttype);
		conf.setPKSize(pksize);
		conf.setTimeoutForPrint(printtimeout);
		
		conf.setAdminPassword(adminpass.getBytes());
		conf.setStorePass(storepass.toCharArray());
		conf.setServerPort(Integer.parseInt(serverport));
		conf.setCertFile(certfile);		
		// Only "true", ignoring case, gives true; any other text or a missing key gives false.
		conf.setRunServer(new Boolean(runServerstr).booleanValue());
		// This setter parses the string and keeps the current port unless the value is in 0..65535
		// and differs from it.
		conf.setFollowMeConfigurationPort(followMe_ConfigurationPort);
		
		String printers = prop.getProperty(PropertieConstants.PRINTERS);
		// An empty list adds no printers.
		StringTokenizer st = new StringTokenizer(printers,PropertieConstants.DELIMETER);

		while(st.hasMoreTokens()) {

			// A non-numeric token aborts the load with NumberFormatException; a repeated id
			// replaces the earlier printer.
			Integer id = Integer.valueOf(st.nextToken());
			conf.putPrinter(id, this.loadPrinter(prop, id));

		}
		return conf;
	}

	/**
	 * Reads the keys prefix plus id, e.g. NAMEPRAE+"3" for id 3; absent keys give a null name,
	 * class or driver.
	 */
	private JNamedPrinter loadPrinter(Properties prop, Integer id) {

		String pname = prop.getProperty(PropertieConstants.NAMEPRAE+id);
		String pclass = prop.getProperty(PropertieConstants.TYPEPRAE+id);
		String pdriver = prop.getProperty(PropertieConstants.DRIVERPRAE+id);
		JNamedPrinter printer = new JNamedPrinter(id, pname, pclass);
		printer.setDriver(pdriver);

		return printer;
	}

	private Properties toProperties(TPJProtoServerConf conf) {

		Properties prop = new Properties();

		prop.setProperty(PropertieConstants.BANDWIDH, Integer.toString(conf.getBandwidth()));
		prop.setProperty(PropertieConstants.CLIENTTYPE, Integer.toString(conf.getClientType()));
		prop.setProperty(PropertieConstants.PKSIZE, Integer.toString(conf.getPKSize()));
		prop.setProperty(PropertieConstants.TIMEOUTFORPRINT, Integer.toString(conf.getTimeoutForPrint()));
		// Ids come in the Hashtable's own order, so the stored list need not be sorted; each
		// printer needs a non-null name, class and driver, because Properties rejects null values.
		Hashtable printers = conf.getPrinterList();
		Iterator printeriterate = printers.keySet().iterator();
		String printerlist = "";

		while(printeriterate.hasNext()) {
			JNamedPrinter printer = (JNamedPrinter)printers.get(printeriterate.next());
			prop.setProperty(PropertieConstants.NAMEPRAE+printer.getID(), printer.getName());
			prop.setProperty(PropertieConstants.TYPEPRAE+printer.getID(), printer.getPrinterclass());
			prop.setProperty(PropertieConstants.DRIVERPRAE+printer.getID(), printer.getDriver());
			// The delimiter goes only between ids: one printer yields "1" and none yields "",
			// which reloads as no printers.
			if(printerlist.length() > 0) {

				printerlist += PropertieConstants.DELIMETER;

			}
			printerlist += printer.getID();
		}
		prop.setProperty(PropertieConstants.PRINTERS, printerlist);
		// asProperties returns its argument, so rprop and prop are the same object.
		Properties rprop = this.asProperties(prop);
		rprop.setProperty(PropertieConstants.ADMINPASSWORD, 	new String(conf.getAdminPassword()));
		rprop.setProperty(PropertieConstants.STOREPASSWORD, 	new String(conf.getStorePass()));
		rprop.setProperty(PropertieConstants.CLIENTCERTIFICATEFILE, 	new String(conf.getCertFile()));
		rprop.setProperty(PropertieConstants.SERVERPORT,	Integer.toString(conf.getServerPort()));
		rprop.setProperty(PropertieConstants.SERVERRUNSTAT,	(new Boolean(conf.getRunServer()).toString()));
		// sizeBeforeReconnectKB is not written, so a reload gets its default.
		rprop.setProperty(PropertieConstants.FOLLOWMEPORT,Integer.toString(conf.getFollowMeConfigurationPort()));
		return rprop;
	}
	
	
	
	private Properties asProperties(Properties prop) {
		return prop;
	}
	
	private byte[] encryptProperties(Properties prop, byte[] key) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The header lines that store writes are comments, which Properties.load skips.
		prop.store(bos, "");
		byte[] content = bos.toByteArray();
		
		return encrypter.encryptMessage(content, key);
		
	}

	public void storeConfig(TPJProtoServerConf conf, byte[] key, OutputStream outputStream) throws java.io.IOException {
		//convert conf to properties, encrypt them and write them to the outputStream
		Properties prop = this.toProperties(conf);
		// Flushing and closing the stream are left to the caller.
		outputStream.write(this.encryptProperties(prop, key));
		
	}
}
