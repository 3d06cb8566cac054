/*
 * Holds two private string constants, ARG_PHONE_NUMBER and ARG_TICKET, inside a final class.
 */
package com.pririto.custom.account;

import org.jetbrains.annotations.NotNull;

public final class AccountArgs {

    @NotNull
    private static final String ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER";

    @NotNull
    private static final String ARG_TICKET = "ARG_TICKET";


}
