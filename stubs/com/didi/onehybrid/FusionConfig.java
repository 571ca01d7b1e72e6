// Stand-in for the onehybrid container config (outside SDK): holds the business agent; built by
// FusionConfig.Builder.
package com.didi.onehybrid;

public final class FusionConfig {
    private final BusinessAgent agent;

    private FusionConfig(BusinessAgent agent) {
        this.agent = agent;
    }

    public BusinessAgent getAgent() {
        return agent;
    }

    public static final class Builder {
        private BusinessAgent agent;

        public Builder setBusinessAgent(BusinessAgent agent) {
            this.agent = agent;
            return this;
        }

        public FusionConfig build() {
            return new FusionConfig(agent);
        }
    }
}
