package com.ixroto.kandy.config2;

/**
 * Provision Parameters Structure
 */
public class ProvisionParams {

    //  Kandy Account Id
    private String accountId;

    //  Kandy Account Region
    private String region;

    // Server Configuration representing Kandy Configuration
    private ServerConfig serverConfig;

    // State flags representing the session flags:
    private StateFlags flags;

    /**
     * The fields start as null and hold whatever is passed. No getters are declared here.
     */
    public void setAccountId(String accountId){
        this.accountId = accountId;
    }

    public void setRegion(String region){
        this.region = region;
    }

    public void setServerConfig(ServerConfig serverConfig){
        this.serverConfig = serverConfig;
    }

    public void setFlags(StateFlags flags){
        this.flags = flags;
    }
}
