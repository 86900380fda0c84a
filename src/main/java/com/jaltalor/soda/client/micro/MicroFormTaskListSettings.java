/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package com.jaltalor.soda.client.micro;

public class MicroFormTaskListSettings {
}
