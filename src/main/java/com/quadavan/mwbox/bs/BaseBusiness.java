package com.quadavan.mwbox.bs;

/**
 * Base of the business helpers in this package. It holds nothing; subclasses keep their own
 * state in PreferenceService.
 */
public class BaseBusiness {
}
