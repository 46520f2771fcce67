package com.mideto.group.bean.http

/**
 * Reply of the matching group call; the server sends no fields that are read.
 */
class UserSettingResponse
