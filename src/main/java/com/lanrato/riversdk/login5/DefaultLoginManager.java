/*
 * Empty subclass that inherits every login and authorisation behaviour unchanged.
 */
package com.lanrato.riversdk.login5;

public class DefaultLoginManager extends LoginManager {
 
}
