package com.jaltalor.soda.client.micro;

/**
 * The lock type of MicroRecordStore's shared-store field. That field is never set or used, so no
 * member is needed.
 */
public class Mutex {
}
