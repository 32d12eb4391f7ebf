/*
 * Adds nothing to GLIOProcess, so it behaves exactly like the base process.
 */
package com.privodex.zlegacy.glio.process;

public class GLIOProcessSmoothing extends GLIOProcess {

}
