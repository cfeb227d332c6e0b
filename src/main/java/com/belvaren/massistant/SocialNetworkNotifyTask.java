package com.belvaren.massistant;

import com.belvaren.massistant.service.SocialNetworkService;
import com.belvaren.massistant.service.social.SocialNetworkService2;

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
        // Looks up the service under the key "sn" and casts it to SocialNetworkService. Only
        // logged-in networks are notified.
        final SocialNetworkService socialNetworkService = (SocialNetworkService)main.getAssistantService().findService("sn");
        
        for (final SocialNetworkService2 socialNetwork : (Collection<SocialNetworkService2>) socialNetworkService.getNetworks())
        {
            if (socialNetwork.isLoggedIn())
            {
                socialNetwork.notifyLoggedIn();
            }
        }
    }
}
