/*
 * Mutable holder that pairs two Integer values, client and server, with a password byte array and
 * an ALGBase instance. The getters and setters store and return references as given, so the caller
 * and this object share the same array.
 */
package com.velnevik.icolleague2.cmp.message.service.util.alg.pojo;

import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGBase;

public class ALGPojo
  {
    private Integer client;
    private Integer server;
    private byte[] password;
    private ALGBase algBase;
    public Integer getClient()
    {
      return client;
    }
    public void setClient(Integer client)
    {
      this.client = client;
    }
    public Integer getServer()
    {
      return server;
    }
    public void setServer(Integer server)
    {
      this.server = server;
    }
    public byte[] getPassword()
    {
      return password;
    }
    public void setPassword(byte[] password)
    {
      this.password = password;
    }
    public ALGBase getAlgBase()
    {
      return algBase;
    }
    public void setAlgBase(ALGBase algBase)
    {
      this.algBase = algBase;
    }
  
  }
