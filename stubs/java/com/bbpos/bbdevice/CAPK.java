package com.bbpos.bbdevice;

/**
 * Stand-in for BBPOS' com.bbpos.bbdevice.CAPK (a certificate authority public key); the app only
 * names the type in listener signatures.
 */
public class CAPK {
}
