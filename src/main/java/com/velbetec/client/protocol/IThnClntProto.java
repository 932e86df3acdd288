package com.velbetec.client.protocol;

public interface IThnClntProto {
    /*
     * Die NACK-Pakete haben im Header eine Sequenznummer 0 und das Bit ACKBIT
     * gesetzt.
     */
    int ACK0 = 0x10;

    /*
     * NACK-Pakete im Vorspann mit Hilfe eines extra Bytes
     */
    int ACK1_WRONG_VERSION = 0;

    int ACK1_ACCEPT = 1;

    int ACK1_TEMP_REJECT = 2;

    int ACK1_REJECT = 3;

    int ACK1_USER_CANCEL = 4;

    /*
     * Im Pre-Header unterscheidet man zudem folgende Versionen:
     * CLNT_PRE_HEADER_REPLY_JAVAX: gesplittete PS-ImageBlock
     * CLNT_PRE_HEADER_REPLY_BB_MCB: client spricht dynamischen MediaConfigBlock
     * CLNT_PRE_HEADER_REPLY_J2ME_MCB: client spricht nur statischen MediaConfigBlock
     * CLNT_PRE_HEADER_REPLY_BB_SDK: client spricht dynamischen MediaConfigBlock
     *
     * und einen vom Gateway kommenden "temporären Ablehn-Code"
     */
    int CLNT_PRE_HEADER_REPLY_JAVA = 9;

    int CLNT_PRE_HEADER_REPLY_JAVAX = 10;

    /**
     * The media-config variants set the high bit, keeping them apart from the plain Java replies 9
     * and 10.
     */
    int CLNT_PRE_HEADER_REPLY_BB_MCB = 0x88;

    int CLNT_PRE_HEADER_REPLY_J2ME_MCB = 0x89;

    int CLNT_PRE_HEADER_REPLY_BB_SDK = 0x8A;

    /**
     * Comes from the gateway, not the client, as a temporary rejection.
     */
    int CLNT_PRE_HEADER_REPLY_TEMP_REJECT = 0xEF;

    /*
     * Die Gateway (da im Terminal worst case basis) wartet 30 Sekunden auf das
     * Reply-Paket. Deswegen haben wir auch einen max. Wert für die Wartezeit
     */
    int PRE_HEADER_MAX_WAIT_TIME_MILLISEC = 30000;

    /**
     * Post-header replies reuse the ACK1 numbers from accept (1) to user cancel (4).
     */
    int CLNT_POST_HEADER_REPLY_ACCEPT = 1;

    int CLNT_POST_HEADER_REPLY_TEMP_REJECT = 2;

    int CLNT_POST_HEADER_REPLY_REJECT = 3;

    int CLNT_POST_HEADER_REPLY_USER_CANCEL = 4;

    /*
     * Im Header ist das Flag FIRST drin, um dem Server zu melden, dass es von Seiten
     * des Clients keinen weiteren Datenstrom mehr geben wird.
     */
    int LAST_PACKET_NUM = 0;

    /**
     * Packet numbering starts at 1; number 0 is reserved for the last packet.
     */
    int FIRST_PACKET_NUM = 1;

    /*
     * vom Client werden folgende ACK-Pakettypen verstanden
     */
    int PACKET_ACK_REJECT = 0;

    int PACKET_ACK_OK = 1;

    int PACKET_ACK_TEMP_REJECT = 2; // nicht notwendig

    /**
     * Value 3 is not a packet ACK code here; user abort is 4.
     */
    int PACKET_ACK_USER_ABORT = 4;

    int PACKET_ACK_RECONNECT = 5; // nicht notwendig

    /*
     * Ack auf LAST Paket
     */
    int PACKET_ACK_LAST_OK = PACKET_ACK_OK;

    /**
     * The LAST-packet acknowledgements reuse the ordinary OK and REJECT codes, so they cannot be
     * told apart on the wire.
     */
    int PACKET_ACK_LAST_ERROR = PACKET_ACK_REJECT;

    /***********************************************************************************
     * CTP-Commands (eine Untermenge)
     **********************************************************************************/

    /*
     * Kommando zum Drucken (CMD_SEND_DRUCK_DATA), danach sollen die Version und die
     * Anzahl Datensätze (= size) folgen.
     */
    int CMD_SEND_DRUCK_DATA = 0x01;

    int CMD_GET_PRINTER_ID_LIST = 0x02;

    int CMD_SEND_MESSAGE = 0x03;

    /**
     * Nicht implementiert!
     */
    int CMD_SEND_FONT = 0x04;

    /**
     * Nicht vorgesehen!
     */
    int CMD_QUERY_FONT = 0x05;

    /**
     * Nicht relevant!
     */
    int CMD_QUERY_SPL_MEM = 0x06;

    int CMD_SEND_PRINT_DATA_COMPR = 0x07;

    /**
     * Nicht relevant!
     */
    int CMD_QUERY_PK_SIZE = 0x08;

    /**
     * Nicht relevant!
     */
    int CMD_QUERY_BAND_WIDTH = 0x09;

    int CMD_GET_CLIENT_IP_BY_USER = 0x0B;

    int CMD_GET_BILLING_ID = 0x0C;

    int CMD_SEND_PRINT_DATA_COMPR_EX = 0x0D;

    int CMD_GET_PRINTER_ID_LISTW = 0x0E;

    int CMD_CTRL_CLNT = 0x0F;

    int CMD_START_ENCRYPTION = 0x10;
    
    int CMD_GET_PRINTER_PROPS = 0x11;

    int CMD_SEND_PRINT_DATA_COMPRECONN = 0x12;

    /**
     * 0xF0 to 0xF2 are kept apart from the numbered CTP commands 0x01 to 0x12.
     */
    int CMD_GET_CONV = 0xF0;

    int CMD_SET_CONV = 0xF1;

    int CMD_REREADPRINTERCONF = 0xF2;

    /**
     * Gateway-level codes sit at 0xFA and 0xFB, above every CMD_ value, so they never collide.
     */
    int GATEWAY_AYT = 0xFB;

    int GATEWAY_AYT_ACK = 0xFA;

    /*
     * Flags, die zusammen mit CMD_CTRL_CLNT in der Folge gesendet werden
     */
    int DWDATA_SHOW_CLNT_GUI = 1;

    /**
     * Compared with ProtocolContext.dwData by TPJCmdCtrlClient; any other value is ignored.
     */
    int DWDATA_QUIT_CLNT = 2;

    // client proto. flags in job header
    public static int JH_FLAG_EMF = 1;
}
