/*
 * Stateless singleton HomeAction named Close; being an object, it needs no equals override.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Close : HomeAction()
