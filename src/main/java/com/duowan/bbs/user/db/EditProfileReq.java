/*
 * Request entity for profile edits that adds no fields to BaseEntity.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;

public class EditProfileReq extends BaseEntity {

    public EditProfileReq() {}
}
