package com.sap.inst.lib.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Utility class for sending email messages using SMTP.
 */
public class MailUtils {

    private MailUtils() {} // no object of this class

    /**
     * Sends an email message via SMTP.
     * @param smtpServer SMTP server
     * @param fromAddress "From" email address
     * @param toAddressList list of email addresses for "To" recipients
     * @param subject subject text
     * @param content content of the mail
     * @param plainText plain text or html format
     */
    public static synchronized void sendMessage( 
                String smtpServer,
                String fromAddress,
                String toAddressList,
                String subject,
                String content, 
                boolean plainText) throws AddressException, MessagingException  {

        if ( smtpServer == null || smtpServer.length() == 0 ) {
            throw new IllegalArgumentException( "SMTP server address cannot be null or empty" );
        }

        if ( toAddressList == null || toAddressList.length() == 0 ) {
            throw new IllegalArgumentException( "\"To\" address list cannot be null or empty" );
        }

        Properties props = System.getProperties();
        props.setProperty( "mail.smtp.host", smtpServer );

        Session session = Session.getDefaultInstance( props, null );
        Message msg = new MimeMessage( session );

        if ( fromAddress != null && fromAddress.length() > 0 ) {
            msg.setFrom( new InternetAddress( fromAddress ) );
        } else {
            msg.setFrom();
        }
        msg.setRecipients( Message.RecipientType.TO, InternetAddress.parse( toAddressList, false ) );
        msg.setSubject( subject != null ? subject : "" );
        msg.setContent( content != null ? content : "", plainText ? "text/plain" : "text/html" );
        msg.setSentDate( new Date() );
        
        Transport.send( msg );
    }

    /**
     * Sends an email message containing the specified contents via SMTP.
     * Message content will be sent with 'text/plain' MIME type.
     * @param smtpServer SMTP server
     * @param fromAddress "From" email address
     * @param toAddressList list of email addresses for "To" recipients
     * @param subject subject text
     * @param content content of the mail
     */
    public static void sendMessage( 
                String smtpServer,
                String fromAddress,
                String toAddressList,
                String subject,
                final String content ) throws AddressException, MessagingException {
                    sendMessage( smtpServer, fromAddress, toAddressList, subject, content, true );
    }
    
    public static void main( String[] args ) {}
}
