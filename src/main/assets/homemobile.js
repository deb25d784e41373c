{
    "header": {
        "titles": ["Benvenuto", "Gioca con noi"],
        "subtitles": ["Le novità della settimana", "Scegli il tuo gioco preferito"],
        "background": [
            {"small": "img/header-1.png", "colorMode": "white"},
            {"small": "../img/header-2.png", "colorMode": "black"}
        ]
    },
    "sections": [
        {
            "id": "giochi",
            "title": "Giochi",
            "menu": "I nostri giochi",
            "colorMode": "white",
            "isFeature": false,
            "image": {"small": "img/section-giochi.png"},
            "products": [
                {
                    "id": "roulette",
                    "name": "Roulette",
                    "description": "La roulette <b>classica</b>, sempre con te.<br/> ",
                    "image": {"small": "img/product-roulette.png"},
                    "play": {"url": "../giochi/roulette.html"},
                    "download": {"url": "../app/roulette.apk", "totalBytes": 2048000},
                    "isNew": true
                },
                {
                    "id": "blackjack",
                    "name": "Blackjack",
                    "description": "Sfida il banco a 21.",
                    "image": "../img/product-blackjack.png",
                    "play": {"url": "giochi/blackjack.html"},
                    "isNew": false
                }
            ]
        },
        {
            "id": "vetrina",
            "title": "In vetrina",
            "colorMode": "black",
            "isFeature": true,
            "image": {"small": "img/section-vetrina.png"},
            "products": [
                {
                    "id": "superenalotto",
                    "name": "Jackpot della settimana",
                    "description": "Il montepremi più alto di sempre.",
                    "background": [
                        {"small": "img/vetrina-1.png"},
                        {"small": "../img/vetrina-2.png"}
                    ],
                    "play": {"url": "http://mobile.gaming-operator.example/pages/jackpot.html"}
                },
                {
                    "id": "gratta",
                    "name": "Gratta e vinci",
                    "description": "Non mostrato: la vetrina mostra solo il primo prodotto."
                }
            ]
        },
        {
            "id": "info",
            "title": "Informazioni",
            "menu": "",
            "colorMode": "grigio",
            "isFeature": false,
            "image": {"small": "../img/section-info.png"},
            "products": [
                {
                    "id": "assistenza",
                    "name": "Assistenza",
                    "description": "Siamo qui per aiutarti, tutti i giorni.",
                    "isNew": true
                }
            ]
        }
    ]
}
