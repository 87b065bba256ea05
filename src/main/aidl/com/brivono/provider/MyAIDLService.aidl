package com.brivono.provider;

interface MyAIDLService {
    void setLocation(double la, double lo);
}
