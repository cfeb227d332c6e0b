/*
 * Checked exception HttpSkillClient throws for transport failures, null responses and unparsable
 * JSON.
 */
package com.belvaren.massistant.skills.web;

public final class WebRequestException extends Exception {

    public WebRequestException(String message) {
        super(message);
    }

    public WebRequestException(Throwable cause) {
        super(cause);
    }

}
