/*
 * Declares how a single String field of an object is saved to storage and read back into that
 * field.
 */
package com.dorbedor.music.statesave;

import java.lang.reflect.Field;

public interface DataStoreInterface {

	void snapString(Object object, Field field);

	void reStoreString(Object object, Field field,String defaultValue);

}
