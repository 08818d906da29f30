/*
 * Builds the text for numbered messages. The text comes from a resource bundle loaded once per
 * class, is prefixed with a tag naming the connector, and is filled in from params with
 * MessageFormat.
 */
package com.obvivio.resource.jdbcinformix.spi;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JCAMessages {
  private static String footprint = "$Revision: #1 $"; 
  private String connectorName; 
  private static JCALocalMessages localMessages; 
  static { 
    ResourceBundle rb; 
    // Loaded in the static initializer, so a missing bundle makes class initialization fail.
    rb = ResourceBundle.getBundle("com.obvivio.resource.jdbcinformix.spi.JCALocal"); 
    localMessages = new JCALocalMessages(); 
    localMessages.setResourceBundle(rb); 
  }
  public JCAMessages(String connectorName) {
    this.connectorName = connectorName; 
  }
  public String getMessage(int code, String[] params) {
    String message = null;
    try {
      message = this.localMessages.getString(code, params); 
    } catch (MissingResourceException mre) {
      // params is cleared so the fallback text is returned without going through MessageFormat.
      params = null;
      message = "(Internal Error) Message not found."; 
    }
    return formatMessage(message, params);
  }
  protected String formatMessage(String message, String[] params) {
    String messagePrefix; 
    if (null == this.connectorName) {
      messagePrefix = "[DataDirect][Common JDBC Resource Adaptor]";
    } else {
      messagePrefix = "[DataDirect][" + this.connectorName + " Resource Adaptor]";
    }
    // Formatting covers the prefix as well as the message, so text "Bad {0}" with params ["x"]
    // ends in "Bad x".
    messagePrefix = messagePrefix + message; 
    if (null != params) {
      messagePrefix = MessageFormat.format(messagePrefix, (Object[])params);
    }
    return messagePrefix;
  }
}
