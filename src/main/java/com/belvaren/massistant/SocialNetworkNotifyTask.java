/*
 * Runnable that looks up the social network service registered under "sn" in the assistant
 * service. It calls notifyLoggedIn on each network that reports being logged in, and skips the
 * networks that are not.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.service.SocialNetworkService;
import com.belvaren.massistant.service.social.BaseSocialNetwork;

import java.util.Collection;

final class SocialNetworkNotifyTask implements Runnable
{
    private Main main;
    
    SocialNetworkNotifyTask(Main main)
    {
        this.main = main;
    }
    
    @Override
    public final void run()
    {
        final SocialNetworkService socialNetworkService = (SocialNetworkService)main.getAssistantService().findService("sn");
        
        for (final BaseSocialNetwork socialNetwork : (Collection<BaseSocialNetwork>) socialNetworkService.getNetworks())
        {
            if (socialNetwork.isLoggedIn())
            {
                socialNetwork.notifyLoggedIn();
            }
        }
    }
}
