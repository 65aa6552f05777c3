package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

data class ForgottenPasswordResult(val code: Option<String>, val result: Option<TriggerForgottenPasswordResult>)

/**
 * The body of the forgotten-password answer, read with Moshi; nothing in it is read yet.
 */
class TriggerForgottenPasswordResult
