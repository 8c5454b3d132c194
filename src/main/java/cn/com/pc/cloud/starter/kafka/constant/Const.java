/*
 * Holds the listener type suffix that switches consumers to batch mode.
 */
package cn.com.pc.cloud.starter.kafka.constant;

public class Const {
    public static final String LISTENER_TYPE = "batch";
}
