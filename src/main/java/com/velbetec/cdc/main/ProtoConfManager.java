package com.velbetec.cdc.main;

import com.velbetec.cdc.configuration.DefaultUncompressorFactory;
import com.velbetec.cdc.configuration.IUncompressorFactory;
import com.velbetec.cdc.configuration.ProtoStorage;
import com.velbetec.cdc.configuration.TPJProtoServerConf;
import com.velbetec.cdc.constants.PropertieConstants;
import com.velbetec.cdc.encryption.DefaultSystemPrimaryKeyManager;
import com.velbetec.cdc.encryption.ISystemPrimaryKeyManager;
import com.velbetec.client.protocol.IPrinterCallback;
import com.velbetec.j2me.protocol.TPJProtoLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ProtoConfManager holds all informations necessary
 * for instantiating a {@link TPJProtoLib}
 * within a specific velbeTec adapter.
 */
public class ProtoConfManager {

    /**
     * Null until setConf, loadValues or loadDefaultValues runs; getPrinterPort, setPrinterPort,
     * getProtoInstance and setNewCertificate dereference it.
     */
    private TPJProtoServerConf conf;
    /**
     * No constructor sets this; setStore must be called before storeValues, loadValues or
     * loadDefaultValues.
     */
    private ProtoStorage store;
    private ISystemPrimaryKeyManager keyManager;
    private IPrinterCallback printerCallback;
    /**
     * Null unless given to the five-argument constructor or setPrinterFactory; while set it takes
     * precedence over printerCallback.
     */
    private IPrinterCallbackFactory printerFactory = null;
    private ISecurityManagerFactory securityFactory = null;
    private IUncompressorFactory compressor;
    private int inputBufferSize;
    private int outputBufferSize;
    /**
     * Relative path, resolved against the process working directory; storeValues and loadValues
     * both use it.
     */
    private String confFile = "./" + PropertieConstants.PROPERTIFILE;

    private Log log = LogFactory.getLog(this.getClass());

    /**
     * creates an instance with the default buffer-sizes of {@link TPJProtoLib}.
     */
    public ProtoConfManager() {
        inputBufferSize = TPJProtoLib.DEFAULTINPUTBUFFERSIZE;
        outputBufferSize = TPJProtoLib.DEFAULTOUTPUTBUFFERSIZE;
        // Every constructor installs the default key manager; only setKeyMan replaces it.
        keyManager = new DefaultSystemPrimaryKeyManager();
        compressor = new DefaultUncompressorFactory();
    }

    /**
     * creates an instance with the given buffer-sizes.
     * this ProtoConfManager will use a {@link DefaultUncompressorFactory}.
     * @param inputBufferSize the inputbuffersize in bytes to use.
     * @param outputBufferSize the outputbuffersize in bytes to use.
     */
    public ProtoConfManager(int inputBufferSize, int outputBufferSize) {
        this.inputBufferSize = inputBufferSize;
        this.outputBufferSize = outputBufferSize;
        keyManager = new DefaultSystemPrimaryKeyManager();
        compressor = new DefaultUncompressorFactory();
    }

    /**
     * creates an instance with the given buffer-sizes and
     * specified uncompression.
     * @param inputBufferSize the inputbuffersize in bytes to use.
     * @param outputBufferSize the outputbuffersize in bytes to use.
     * @param compressor an {@link IUncompressorFactory} for the connection this proto-configuration will be used
     */
    public ProtoConfManager(
            int inputBufferSize,
            int outputBufferSize,
            IUncompressorFactory compressor) {
        this.inputBufferSize = inputBufferSize;
        this.outputBufferSize = outputBufferSize;
        this.keyManager = new DefaultSystemPrimaryKeyManager();
        this.compressor = compressor;
    }

    /**
     * creates an instance with the given buffer-sizes,
     * specified uncompression and proper callback.
     * must be used together with an appropriate {@link IUncompressorFactory} 
     * and an {@link IPrinterCallbackFactory}.
     * @param inputBufferSize the inputbuffersize in bytes to use.
     * @param outputBufferSize the outputbuffersize in bytes to use.
     * @param compressor an {@link IUncompressorFactory} for the connection this proto-configuration will be used
     * @param printerFactory an {@link IPrinterCallbackFactory} for automatic creation of printer-callbacks
     * @param securityFactory an {@link ISecurityManagerFactory} for security callbacks
     */
    public ProtoConfManager(int inputBufferSize, int outputBufferSize, IUncompressorFactory compressor,
                            IPrinterCallbackFactory printerFactory,
                            ISecurityManagerFactory securityFactory) {
        this.inputBufferSize = inputBufferSize;
        this.outputBufferSize = outputBufferSize;
        this.keyManager = new DefaultSystemPrimaryKeyManager();
        this.compressor = compressor;
        this.printerFactory = printerFactory;
        this.securityFactory = securityFactory;
    }

    public IUncompressorFactory getCompressor() {
        return compressor;
    }

    public void setCompressor(IUncompressorFactory compressor) {
        this.compressor = compressor;
    }

    public TPJProtoServerConf getConf() {
        return conf;
    }

    public void setConf(TPJProtoServerConf conf) {
        this.conf = conf;
    }

    public ISystemPrimaryKeyManager getKeyMan() {
        return keyManager;
    }

    public void setKeyMan(ISystemPrimaryKeyManager keyMan) {
        this.keyManager = keyMan;
    }

    public IPrinterCallback getPrinterCallback() {
        return printerCallback;
    }

    public void setPrinterCallback(IPrinterCallback printerCallback) {
        this.printerCallback = printerCallback;
    }

    public int getPrinterPort() {
        return conf.getServerPort();
    }

    public void setPrinterPort(int printerPort) {
        conf.setServerPort(printerPort);
    }

    public ProtoStorage getStore() {
        return store;
    }

    public void setStore(ProtoStorage store) {
        this.store = store;
    }

    /**
     * creates a TPJProtoLib with all values of this proto-configuration
     * set correctly.
     * if setPrinterFactory has been called with a proper factory,
     * the printer-callback will be created by the factory, otherwise 
     * the callback set with {@link ProtoConfManager#setPrinterCallback(IPrinterCallback)} is used.
     * note: if a printer factory is set, all printer calls are passed to the newly instanciated callback-object
     * and all vendor specifics must be handled by the upper framework.
     * @param inS - the socket-inputstream page-data will be passed of
     * @param outS - the resulting socket-outputstream
     * @return - the new protolib
     */
    public TPJProtoLib getProtoInstance(
            InputStream inS,
            OutputStream outS) {

        TPJProtoLib protoInst;

        // The factory is asked for a new callback on every call, not once per manager.
        if (printerFactory != null) {
            log.info("creating with callback from factory");

            protoInst = new TPJProtoLib(
                    conf.getClientType(),
                    inS,
                    outS,
                    printerFactory.getCallback(),
                    compressor.getUncomressorImplementation(),
                    this.inputBufferSize,
                    this.outputBufferSize);
        } else {
            log.info("creating with own callback");

            // printerCallback is passed on as it is, including null if setPrinterCallback was
            // never called.
            protoInst = new TPJProtoLib(
                    conf.getClientType(),
                    inS,
                    outS,
                    printerCallback,
                    compressor.getUncomressorImplementation(),
                    this.inputBufferSize,
                    this.outputBufferSize);

        }

        // Applied after construction, so each instance reflects the conf values at the moment of
        // this call.
        protoInst.SetBandwidth(conf.getBandwidth());
        protoInst.SetPKSize(conf.getPKSize());
        protoInst.setPrinterList(conf.getPrinterList());
        protoInst.SetTimeoutForPrint(conf.getTimeoutForPrint());

        // A static call, so it affects every protolib, and it runs again on each call.
        TPJProtoLib.RegisterDebugLogs(System.out, System.out);

        return protoInst;
    }

    /**
     * permanently stores the velbetec config-file 
     * for later use.
     * @throws IOException - if the values could not be stored
     */
    public void storeValues() throws IOException {
        FileOutputStream out = new FileOutputStream(confFile);
        // Stored with the key manager's current key; loadValues must see the same key to read the
        // file back.
        try {
            store.storeConfig(conf, keyManager.getSystemPrimaryKey(), out);
        } finally {
            out.close();
        }
    }

    /**
     * loads the velbetec config-file
     * @throws IOException
     */
    public void loadValues() throws IOException {
        log.info("loading configuration");

        // Used only for the log line; a missing file surfaces as FileNotFoundException from the
        // next constructor.
        File testFile = new File(confFile);
        log.info("conffile exists: " + testFile.exists());

        FileInputStream in = new FileInputStream(confFile);
        log.info("FileInputStream ready");
        // Replaces conf entirely with the loaded configuration.
        try {
            conf = store.loadConfig(in, keyManager.getSystemPrimaryKey());
        } finally {
            in.close();
        }
        log.info("loadvalues done");
    }

    /**
     * loads the default velbetec configuration
     */
    public void loadDefaultValues() {
        conf = store.loadDefaultConfig();
    }

    public String getConfFile() {
        return confFile;
    }

    public void setConfFile(String confFile) {
        log.info("setting conffile  to " + confFile);
        this.confFile = confFile;
    }

    /**
     * sets a new certificate to be used as client identifier
     * @param certFileBytes - the certificate-file
     * @param storePass - the encryption-password for the certificate file
     * @param certFile - the new file to store the certificate in
     */
    public void setNewCertificate(
            byte[] certFileBytes,
            String storePass,
            String certFile) {
        //step 1: write new certificate to disk
        boolean writeOk = false;
        // Must run before setCertFile below, because it deletes the path conf names now; with no
        // path set it touches nothing.
        deleteCertificateFile();
        try {
            FileOutputStream out = new FileOutputStream(certFile);
            out.write(certFileBytes);
            out.flush();
            out.close();
            writeOk = true;
        } catch (IOException ioex) {
            log.error(ioex);
        }

        //step 2: re-load with access & storage password
        if (writeOk) {
            // This line is outside the try, so a null storePass throws NullPointerException to the
            // caller.
            conf.setStorePass(storePass.toCharArray());
            conf.setCertFile(certFile);
            try {

                // Storing and then reloading leaves conf holding the values as read back from the
                // file. Failures are only logged, and the method returns normally.
                storeValues();
                loadValues();
            } catch (IOException ioex) {
                log.error(ioex);
            } catch (Exception ex) {
                log.error(ex);
            }
        }
    }

    /**
     * deletes the certificate-file this proto-configuration
     * actually uses.
     * does not change the certificate-file settings in the current configuration.
     * may be called to delete an obsolete certificate-file
     * @return boolean - true if the certificate file has been deleted, false otherwise
     */
    private boolean deleteCertificateFile() {
        String filePath = conf.getCertFile();
        // A null or empty path means no certificate file is set; false is returned without
        // touching the disk.
        if (filePath != null && filePath.length() > 0) {
            File filehandle = new File(filePath);
            // File.delete also returns false when the file does not exist.
            return filehandle.delete();
        }

        return false;
    }

    public IPrinterCallbackFactory getPrinterFactory() {
        return printerFactory;
    }

    public void setPrinterFactory(IPrinterCallbackFactory factory) {
        this.printerFactory = factory;
    }

    public int getIInputBufferSize() {
        return inputBufferSize;
    }

    public void setIInputBufferSize(int inputBufferSize) {
        this.inputBufferSize = inputBufferSize;
    }

    public int getIOutputBuffersize() {
        return outputBufferSize;
    }

    public void setIOutputBuffersize(int outputBuffersize) {
        this.outputBufferSize = outputBuffersize;
    }

    /**
     * returns: null if no factory has been set, otherwise the
     * factory set before.
     */
    public ISecurityManagerFactory getSecurityFactory() {
        return securityFactory;
    }

    /**
     * sets the given {@link ISecurityManagerFactory} for this ProtoConfManager
     * @param securityFactory - an appropriate {@link ISecurityManagerFactory} for vendor specific implementation
     */
    public void setSecurityFactory(ISecurityManagerFactory securityFactory) {
        this.securityFactory = securityFactory;
    }

}
